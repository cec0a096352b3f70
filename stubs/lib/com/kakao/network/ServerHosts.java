// Stand-in for the Kakao SDK's network part (not served): the host of Kakao's API server.
package com.kakao.network;

public final class ServerHosts {

    /**
     * Authority (host[:port]) of Kakao's API server, where the KakaoLink template calls go. The
     * system property kakao.api.authority points it elsewhere (the template server stand-in).
     */
    public static final String API_AUTHORITY = System.getProperty("kakao.api.authority", "kapi.kakao.com");

    private ServerHosts() {
    }
}
