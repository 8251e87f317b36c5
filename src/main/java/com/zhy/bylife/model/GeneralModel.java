/*
 * Base status fields inherited by most models here: return code and message, bd variants, and the
 * server time, all as strings.
 */
package com.zhy.bylife.model;

/**
 *
 * Describe 接口状态
 */

public class GeneralModel {

    /**
     * return_code : 0000
     * return_msg : 成功
     * system_time : 1466146753
     */

    public String bd_return_code;
    public String return_code;
    public String return_msg;
    public String bd_return_message;
    public String system_time;
}
