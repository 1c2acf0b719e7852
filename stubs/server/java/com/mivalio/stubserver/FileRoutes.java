/*
 * Part of the stand-in backend (see StubServer): file uploads. The app sends a multipart call with
 * the file, the folder and the caller's access token; the file is kept in memory and served back
 * under the URL the answer carries as data.
 */
package com.mivalio.stubserver;

import com.google.gson.JsonPrimitive;

import java.net.URLConnection;

class FileRoutes {

    static void register(StubServer server) {
        server.route("upload_file", request -> upload(server, request));
    }

    /**
     * Only a signed-in user may upload; the file keeps its name under the folder it was sent to.
     */
    private static StubServer.Reply upload(StubServer server, Request request) {
        if (server.store.userByToken(request.get("access_token")) == null) {
            return StubServer.Reply.sessionExpired();
        }
        Request.Upload file = request.files.get("file");
        if (file == null || file.bytes.length == 0) {
            return StubServer.Reply.error(400, "No file was sent.");
        }
        String name = request.get("folder").isEmpty() ? file.name : request.get("folder") + "_" + file.name;
        String contentType = URLConnection.guessContentTypeFromName(file.name);
        String url = server.keepFile(name, contentType == null ? "application/octet-stream" : contentType, file.bytes);
        return StubServer.Reply.ok("File uploaded", new JsonPrimitive(url));
    }
}
