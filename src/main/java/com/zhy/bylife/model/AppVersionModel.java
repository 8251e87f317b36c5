/*
 * Holds a version number, a url and a comment beside GeneralModel's status fields.
 */
package com.zhy.bylife.model;

public class AppVersionModel extends GeneralModel{

    public String comment;
    public String url;
    public String version_number;
}
