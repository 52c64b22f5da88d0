/*
 * Fetches a URL over HTTPS and returns the body decoded as UTF-8; an http URL fails the cast, and
 * an error status makes getInputStream throw IOException.
 */
package service;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;

/**
 * GET por HTTPS com a confianca padrao da JVM.
 */
public class HttpsClient {

    public String getURL(String url) throws IOException {
        HttpsURLConnection con = (HttpsURLConnection) new URL(url).openConnection();
        try (InputStream in = con.getInputStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }
}
