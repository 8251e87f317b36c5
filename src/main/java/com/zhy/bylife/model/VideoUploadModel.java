/*
 * Holds the sign object from an upload-credential reply: a request ID, the assumed role, and
 * temporary credentials with their expiration as a string. The field names keep the response's
 * capitalised keys.
 */
package com.zhy.bylife.model;

public class VideoUploadModel extends GeneralModel {


    public SignBean sign;

    public static class SignBean {

        public String RequestId;
        public AssumedRoleUserBean AssumedRoleUser;
        public CredentialsBean Credentials;

        public static class AssumedRoleUserBean {

            public String AssumedRoleId;
            public String Arn;
        }

        public static class CredentialsBean {

            public String SecurityToken;
            public String AccessKeyId;
            public String AccessKeySecret;
            public String Expiration;
        }
    }
}
