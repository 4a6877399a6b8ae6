package com.galtarex.fobd.base;

import java.io.Serializable;

/**
 * 标志bean   继承
 */

public class MyBaseBean implements Serializable {

}
