package standin.drive;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.IOUtils;
import com.google.api.client.util.StreamingContent;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the Drive REST v3 server (Google's servers can't be reached here): an HttpTransport
 * that answers the real Drive client's files.list (with its q), files.get (metadata or
 * alt=media), files.create (metadata only, or with media as a multipart, media or resumable
 * upload) and files.delete from the local Drive store (DriveStore), which the credential sets.
 */
public class DriveTransport extends HttpTransport {

    private static final Charset BYTES = Charset.forName("ISO-8859-1");
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final GsonFactory JSON = GsonFactory.getDefaultInstance();
    private static final Pattern TOKEN = Pattern.compile("'(?:[^'\\\\]|\\\\.)*'|!=|=|[^\\s=!']+");

    private volatile DriveStore store;
    private final Map<String, Upload> uploads = new HashMap<>();

    /** An unfinished resumable upload: its metadata and the bytes received so far. */
    private static final class Upload {
        final File metadata;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Upload(File metadata) {
            this.metadata = metadata;
        }
    }

    public void setStore(DriveStore store) {
        this.store = store;
    }

    @Override
    protected LowLevelHttpRequest buildRequest(final String method, final String url) {
        return new MockLowLevelHttpRequest(url) {
            @Override
            public LowLevelHttpResponse execute() throws IOException {
                try {
                    return serve(method, new GenericUrl(url), this);
                } catch (ServerError e) {
                    return error(e.code, e.getMessage());
                }
            }
        };
    }

    private static final class ServerError extends IOException {
        final int code;

        ServerError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private LowLevelHttpResponse serve(String method, GenericUrl url, MockLowLevelHttpRequest request) throws IOException {
        // Unlike Drive, the Authorization header is never read: any request is served once a store
        // has been set.
        if (store == null) {
            throw new ServerError(401, "Login Required");
        }
        List<String> path = url.getPathParts();
        int files = path.indexOf("files");
        if (files < 0 || path.size() > files + 2) {
            throw new ServerError(404, "Not Found");
        }
        String id = path.size() == files + 2 ? path.get(files + 1) : null;
        boolean upload = path.contains("upload");
        String uploadType = (String) url.getFirst("uploadType");
        if (method.equals("GET") && id == null) {
            return list((String) url.getFirst("q"));
        } else if (method.equals("GET")) {
            DriveStore.Entry entry = find(id);
            if (!"media".equals(url.getFirst("alt"))) {
                return json(toFile(entry));
            }
            InputStream in = store.open(id);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtils.copy(in, out);
            // The Range header is ignored and the whole file is sent, where Drive answers a range
            // request with 206 and only those bytes.
            return new MockLowLevelHttpResponse().setContent(out.toByteArray()).setContentType(entry.mimeType);
        } else if (method.equals("DELETE") && id != null) {
            find(id);
            store.delete(id);
            return new MockLowLevelHttpResponse().setStatusCode(204);
        } else if (method.equals("POST") && id == null && !upload) {
            return create(parse(body(request)), null, null);
        } else if (method.equals("POST") && id == null && "multipart".equals(uploadType)) {
            return multipart(request);
        } else if (method.equals("POST") && id == null && "media".equals(uploadType)) {
            return create(new File(), request.getContentType(), body(request));
        } else if (method.equals("POST") && id == null && "resumable".equals(uploadType)) {
            String uploadId = UUID.randomUUID().toString();
            synchronized (uploads) {
                uploads.put(uploadId, new Upload(parse(body(request))));
            }
            url.set("upload_id", uploadId);
            return new MockLowLevelHttpResponse().addHeader("Location", url.build());
        } else if (method.equals("PUT") && id == null && url.getFirst("upload_id") != null) {
            return resume((String) url.getFirst("upload_id"), request);
        }
        // Any other request gets 405 here, including files.update (PATCH) and files.copy, which
        // Drive serves.
        throw new ServerError(405, "Method Not Allowed");
    }

    /**
     * Unlike Drive, all matches come back in one response with no nextPageToken, and pageSize,
     * orderBy and fields are ignored; each file carries every field toFile sets, where Drive v3
     * returns only a few unless fields asks for more.
     */
    private LowLevelHttpResponse list(String q) throws IOException {
        List<File> found = new ArrayList<>();
        for (DriveStore.Entry entry : store.list()) {
            if (q == null || matches(q, entry)) {
                found.add(toFile(entry));
            }
        }
        return json(new FileList().setKind("drive#fileList").setIncompleteSearch(false).setFiles(found));
    }

    /**
     * Evaluates a files.list query: terms joined by "and", each "'value' in parents" or a field
     * (name, mimeType, trashed, starred) with "=", "!=" or "contains" and a value.
     */
    private static boolean matches(String q, DriveStore.Entry entry) throws ServerError {
        // Narrower than Drive's query language: no or, not or parentheses, and no fields beyond
        // these four (such as modifiedTime or fullText); anything else gives 400.
        List<String> tokens = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(q);
        while (matcher.find()) {
            tokens.add(matcher.group());
        }
        boolean result = true;
        for (int i = 0; i < tokens.size(); i += 4) {
            if (i + 2 >= tokens.size() || (i + 3 < tokens.size() && !tokens.get(i + 3).equalsIgnoreCase("and"))) {
                throw new ServerError(400, "Invalid Value: " + q);
            }
            String field = tokens.get(i);
            String op = tokens.get(i + 1);
            String value = unquote(tokens.get(i + 2));
            if (op.equals("in") && value.equals("parents")) {
                result &= unquote(field).equals(entry.parent);
                continue;
            }
            String actual;
            if (field.equals("name")) {
                actual = entry.title;
            } else if (field.equals("mimeType")) {
                actual = entry.mimeType;
            } else if (field.equals("trashed")) {
                actual = String.valueOf(entry.trashed);
            } else if (field.equals("starred")) {
                actual = String.valueOf(entry.starred);
            } else {
                throw new ServerError(400, "Invalid Value: " + q);
            }
            if (op.equals("=")) {
                result &= actual.equals(value);
            } else if (op.equals("!=")) {
                result &= !actual.equals(value);
            } else if (op.equals("contains")) {
                // Any substring matches here, while Drive's contains on name matches only
                // prefixes.
                result &= actual.contains(value);
            } else {
                throw new ServerError(400, "Invalid Value: " + q);
            }
        }
        return result;
    }

    private static String unquote(String token) {
        if (token.length() < 2 || !token.startsWith("'")) {
            return token;
        }
        return token.substring(1, token.length() - 1).replaceAll("\\\\(.)", "$1");
    }

    /** A multipart/related body: the metadata JSON, then the media with its content type. */
    private LowLevelHttpResponse multipart(MockLowLevelHttpRequest request) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(request.getContentType()));
        if (!boundary.find()) {
            throw new ServerError(400, "Missing multipart boundary");
        }
        String[] parts = new String(body(request), BYTES).split(Pattern.quote("--" + boundary.group(1)));
        if (parts.length < 4) {
            throw new ServerError(400, "Multipart body needs metadata and media");
        }
        String[] metadata = splitPart(parts[1]);
        String[] media = splitPart(parts[2]);
        Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(media[0]);
        return create(parse(metadata[1].getBytes(BYTES)), type.find() ? type.group(1).trim() : null,
                media[1].getBytes(BYTES));
    }

    /** Headers and content of one part, which starts after the boundary's line end. */
    private static String[] splitPart(String part) throws ServerError {
        int end = part.indexOf("\r\n\r\n");
        if (end < 0 || !part.endsWith("\r\n")) {
            throw new ServerError(400, "Malformed multipart body");
        }
        return new String[]{part.substring(0, end), part.substring(end + 4, part.length() - 2)};
    }

    /** One chunk of a resumable upload, placed by its Content-Range "bytes first-last/total". */
    private LowLevelHttpResponse resume(String uploadId, MockLowLevelHttpRequest request) throws IOException {
        Upload upload;
        synchronized (uploads) {
            upload = uploads.get(uploadId);
        }
        if (upload == null) {
            throw new ServerError(404, "Upload not found");
        }
        byte[] chunk = body(request);
        Matcher range = Pattern.compile("bytes (?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)")
                .matcher(String.valueOf(request.getFirstHeaderValue("Content-Range")));
        if (!range.find() || (range.group(1) != null && Long.parseLong(range.group(1)) != upload.bytes.size())) {
            throw new ServerError(400, "Invalid Content-Range");
        }
        upload.bytes.write(chunk);
        if (range.group(3).equals("*") || upload.bytes.size() < Long.parseLong(range.group(3))) {
            MockLowLevelHttpResponse response = new MockLowLevelHttpResponse().setStatusCode(308);
            return upload.bytes.size() == 0 ? response : response.addHeader("Range", "bytes=0-" + (upload.bytes.size() - 1));
        }
        synchronized (uploads) {
            uploads.remove(uploadId);
        }
        return create(upload.metadata, request.getContentType(), upload.bytes.toByteArray());
    }

    /** Stores a new file (or, with no media and the folder MIME type, a folder) and returns it. */
    private LowLevelHttpResponse create(File metadata, String mediaType, byte[] media) throws IOException {
        String mimeType = metadata.getMimeType() != null ? metadata.getMimeType()
                : mediaType != null ? mediaType : "application/octet-stream";
        List<String> parents = metadata.getParents();
        String parent = parents == null || parents.isEmpty() ? DriveStore.ROOT : parents.get(0);
        if (!DriveStore.ROOT.equals(parent)) {
            find(parent);
        }
        String name = metadata.getName() == null ? "Untitled" : metadata.getName();
        boolean starred = Boolean.TRUE.equals(metadata.getStarred());
        if (media == null && !DriveStore.FOLDER.equals(mimeType)) {
            media = new byte[0];
        }
        return json(toFile(store.create(parent, name, mimeType, starred, media)));
    }

    private DriveStore.Entry find(String id) throws IOException {
        DriveStore.Entry entry = store.get(id);
        if (entry == null) {
            throw new ServerError(404, "File not found: " + id);
        }
        return entry;
    }

    private static File toFile(DriveStore.Entry entry) {
        File file = new File().setKind("drive#file").setId(entry.id).setName(entry.title)
                .setMimeType(entry.mimeType).setParents(Collections.singletonList(entry.parent))
                .setTrashed(entry.trashed).setStarred(entry.starred)
                .setModifiedTime(new DateTime(entry.modified));
        return entry.isFolder() ? file : file.setSize(entry.size);
    }

    private static File parse(byte[] json) throws IOException {
        return json.length == 0 ? new File() : JSON.fromString(new String(json, UTF8), File.class);
    }

    /** The request's content, unzipped when the client gzipped it. */
    private static byte[] body(MockLowLevelHttpRequest request) throws IOException {
        StreamingContent content = request.getStreamingContent();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (content != null) {
            content.writeTo(out);
        }
        if (!"gzip".equals(request.getContentEncoding())) {
            return out.toByteArray();
        }
        ByteArrayOutputStream unzipped = new ByteArrayOutputStream();
        IOUtils.copy(new GZIPInputStream(new ByteArrayInputStream(out.toByteArray())), unzipped);
        return unzipped.toByteArray();
    }

    private static LowLevelHttpResponse json(Object data) throws IOException {
        return new MockLowLevelHttpResponse().setContent(JSON.toString(data))
                .setContentType("application/json; charset=UTF-8");
    }

    /**
     * Drive's error body also lists errors with a domain and reason; here only code and message
     * are sent, so a client reading the reason finds none.
     */
    private static LowLevelHttpResponse error(int code, String message) throws IOException {
        Map<String, Object> error = new HashMap<>();
        error.put("code", code);
        error.put("message", message);
        return new MockLowLevelHttpResponse().setStatusCode(code).setReasonPhrase(message)
                .setContent(JSON.toString(Collections.singletonMap("error", error)))
                .setContentType("application/json; charset=UTF-8");
    }
}
