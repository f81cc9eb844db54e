// Stand-in for the Sherlock indexer service, which can't be had here. It indexes nothing: it reads
// an index request and answers how many distinct ids it was given.
package com.jalnelin.sherlock.indexer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalnelin.sherlock.common.indexing.IndexRequest;
import com.jalnelin.sherlock.common.indexing.IndexerType;
import com.jalnelin.sherlock.common.response.IndexerResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers POST /content/{indexer}/index?specificDocumentIds=true|false with an IndexRequest body.
 */
public final class IndexerStandIn {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    private static final Pattern PATH = Pattern.compile("/content/([^/]+)/index");
    private static final Pattern QUERY = Pattern.compile("specificDocumentIds=(true|false)");

    private IndexerStandIn() {
    }

    /**
     * Port 0 takes a free port; the server's address tells which.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/content/", IndexerStandIn::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Indexer stand-in listening on port " + server.getAddress().getPort());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (InputStream body = exchange.getRequestBody()) {
            Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
            String query = exchange.getRequestURI().getQuery();
            if (!"POST".equals(exchange.getRequestMethod()) || !path.matches() || !isIndexer(path.group(1))) {
                answer(exchange, 404, "No indexer at " + exchange.getRequestURI().getPath());
                return;
            }
            if (query == null || !QUERY.matcher(query).matches()) {
                answer(exchange, 400, "specificDocumentIds must be true or false");
                return;
            }
            IndexRequest request;
            try {
                request = OBJECT_MAPPER.readValue(body, IndexRequest.class);
            } catch (IOException e) {
                answer(exchange, 400, "Unreadable index request: " + e.getMessage());
                return;
            }
            Set<String> ids = new HashSet<>();
            if (request.getEncodedIds() != null) {
                ids.addAll(request.getEncodedIds());
            }
            if (request.getIds() != null) {
                ids.addAll(request.getIds());
            }
            answer(exchange, 200, OBJECT_MAPPER.writeValueAsString(new IndexerResponse(ids.size())));
        }
    }

    private static boolean isIndexer(String name) {
        return Arrays.stream(IndexerType.values()).anyMatch(type -> type.getIndexerName().equals(name));
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
