/*
 * Maps each request kind to a full URL: string constants append their path to the API base in ip,
 * and int constants choose a complete URL by number.
 */
package com.zenvotra.nineapps.util;

public enum UrlType {
    LOGIN("user/v1/login"),REGISTER("user/v1/register"),
    FORGET_PASSWORD("user/v1/retrievePassword"),
    SEND_CODE("user/v1/sendPwdSmsCode"),
    SEND_CODE_REGISTER("user/v1/sendRegisterSmsCode"),
    IS_LOGIN("product/v1/listProduct"),VERSION(0),APP_PAGE(1),APPSFLYER(2);
    private String URL ;
    /**
     * As a compile-time constant, ip may be read in the enum constructor and already holds its
     * value there.
     */
    private static final String ip =  "http://203.0.113.10:8800/app/";
    public String URL() {
        return URL;
    }
    UrlType(String url){
        URL = ip+url;
    }

    UrlType(int type) {
        // Numbers other than 0, 1 or 2 leave URL null.
        switch (type){
            case 0:
                URL = "http://site.example/app/version.txt";
                break;
            case 1:
                URL = "http://site.example/app/";
                break;
            case 2:
                URL = "http://site.example/app/appsflyer.txt";
                break;

        }
    }


}
