package com.aliyun.common.httpfinal;

/**
 * Plain stand-in for the Aliyun short-video SDK's HTTP set-up (the stand-in recorder needs none).
 */
public class QupaiHttpFinal {
    private static final QupaiHttpFinal instance = new QupaiHttpFinal();

    public static QupaiHttpFinal getInstance() {
        return instance;
    }

    public void initOkHttpFinal() {
    }
}
