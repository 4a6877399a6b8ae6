/*
 * Integer error codes passed to onFail and to the request callbacks. OBD codes run from 0x00 to
 * 0x08, TPMS codes from 9 to 12, FLASH codes from 0x0D to 0x10, and BLE codes from 0x80 to 0x87,
 * with 0x70 on its own.
 */
package com.galtarex.fobd.feature.ble.request.base;

public class RequestFail
{
    public static final int OBD_TIME_OUT = 0x00;//OBD应答超时
    public static final int OBD_NOT_SUPPORT = 0x01;//OBD响应不支持
    public static final int OBD_STATUS_ERROR = 0x02;//OBD状态错误
    public static final int OBD_ROM_ERASE_ERROR = 0x03;//OBD擦除FLASH错误
    public static final int OBD_ROM_CS_ERROR = 0x04;//OBD校验FLASH错误
    public static final int OBD_ROM_ADDRESS_OVER = 0x05;//OBD地址不对
    public static final int OBD_ROM_PROGRAM_FAIL = 0x06;//OBD更新程序错误
    public static final int OBD_FORMAT_ERROR = 0x07;//OBD文件格式错误
    public static final int OBD_BUSY = 0x08;//OBD繁忙

    public static final int OBD_SERIAL_ERROR = 0x70;

    /**
     * Within this group, the shown dispatcher and BaseRequest use BLE_TIME_OUT, BLE_DISCONNECTED,
     * BLE_PARSE_ERROR and BLE_SEND_FAIL.
     */
    public static final int BLE_TIME_OUT = 0x80;//超时
    public static final int BLE_DISCONNECTED = 0x81;//蓝牙未连接
    public static final int BLE_LENGHT_ERROR = 0x82;//应答命令长度，不足已响信命令。

    public static final int BLE_PARSE_ERROR = 0x83;//Request 层解析错误
    public static final int BLE_EXCEPTION = 0x84;//Request 层的Exception
    public static final int BLE_UPDATING = 0x85;//升级中
    public static final int BLE_RESPONSE_FAIL = 0x86;//应答命令失败
    public static final int BLE_SEND_FAIL = 0x87;//命令发送失败


    /**
     * These are written in decimal. Codes 9 to 12 equal 0x09 to 0x0C, so they sit between the OBD
     * codes and the FLASH codes without overlapping either.
     */
    public static final int TPMS_SEND_FAIL = 9;//TPMS发送失败
    public static final int TPMS_RECV_CONFIRM_FAIL = 10;//TPMS数据确认失败
    public static final int TPMS_RECEIVE_FAIL = 11;//TPMS接收失败
    public static final int TPMS_SEND_CONFIRM_FAIL = 12;//TPMS发送确认失败

    //FLASH ERROR
    public static final int OBD_FLASH_ERASE_ERROR = 0x0D;//FLASH擦除错误
    public static final int OBD_FLASH_PROGRAM_CS = 0x0E;//FLASH校验错误
    public static final int OBD_FLASH_ADDRESS_OVER = 0x0F;//FLASH地址超出范围
    public static final int OBD_FLASH_PROGRAM_FAIL = 0x10;//FLASH编程错误
}
