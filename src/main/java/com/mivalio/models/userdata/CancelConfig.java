package com.mivalio.models.userdata;

import java.io.Serializable;

/**
 * One entry of the cancel_config list. The app only stores the list (AppConfig.setCancelConfig)
 * and reads none of its members.
 */
public class CancelConfig implements Serializable {
}
