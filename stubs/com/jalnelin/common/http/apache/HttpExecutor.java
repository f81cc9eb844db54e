// Stand-in for the maker's shared HTTP executor, which can't be had here: sends JSON requests with
// Apache HttpClient and reads the answers with Jackson.
package com.jalnelin.common.http.apache;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpExecutor {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private final String baseUrl;

    /**
     * The base URL ends with a slash, e.g. "http://localhost:8080/"; request paths are relative to it.
     */
    public HttpExecutor(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public Request post(String path, Object entity) {
        try {
            return new Request(new URIBuilder(baseUrl + path), entity);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static final class Request {
        private final URIBuilder uriBuilder;
        private final Object entity;

        private Request(URIBuilder uriBuilder, Object entity) {
            this.uriBuilder = uriBuilder;
            this.entity = entity;
        }

        public Request addParameter(String name, String value) {
            uriBuilder.addParameter(name, value);
            return this;
        }

        /**
         * Posts the entity as JSON and reads a 2xx answer into the type. Any other answer throws an
         * UncheckedIOException whose cause, an HttpResponseException, has the status and the body.
         */
        public <T> T execute(Class<T> type) {
            try (CloseableHttpClient client = HttpClients.createDefault()) {
                HttpPost post = new HttpPost(uriBuilder.build());
                post.setEntity(new StringEntity(OBJECT_MAPPER.writeValueAsString(entity), ContentType.APPLICATION_JSON));
                try (CloseableHttpResponse response = client.execute(post)) {
                    int status = response.getStatusLine().getStatusCode();
                    String body = EntityUtils.toString(response.getEntity());
                    if (status / 100 != 2) {
                        throw new HttpResponseException(status, body);
                    }
                    return OBJECT_MAPPER.readValue(body, type);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (URISyntaxException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
