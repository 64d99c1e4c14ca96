/*
 * Stand-in for the blog platform's REST API, which can't be had here. It serves the endpoints
 * that BlogApi and PostsApi declare over an in-memory store seeded from stubs/data.json, draws
 * avatars and photos as solid PNGs of the asked size, and serves videos from stubs/media.
 * Every request acts for the store's one user; there is no sign-in.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class StubServer {
    private static final int PAGE_LIMIT = 20;
    private static HttpServer server;

    private final String base;
    private final long startTime = System.currentTimeMillis() / 1000;
    private final String user;
    private final JsonObject blogs;
    private final List<String> userBlogs = new ArrayList<>();
    private final Set<String> following = new LinkedHashSet<>();
    private final Map<String, List<Long>> likes = new HashMap<>();
    /**
     * Newest first; each holds its seed fields plus id and timestamp.
     */
    private final List<JsonObject> posts = new ArrayList<>();
    private long nextId = 1;

    /**
     * Starts the server on localhost at port, or starts it again with the store as seeded.
     */
    public static synchronized void start(int port) throws IOException {
        stop();
        StubServer stub = new StubServer("http://localhost:" + port + "/v2/");
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/v2/", stub::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private StubServer(String base) throws IOException {
        this.base = base;
        JsonObject data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8), JsonObject.class);
        user = data.get("user").getAsString();
        blogs = data.getAsJsonObject("blogs");
        data.getAsJsonArray("user_blogs").forEach(e -> userBlogs.add(e.getAsString()));
        data.getAsJsonArray("following").forEach(e -> following.add(e.getAsString()));
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("likes").entrySet()) {
            List<Long> ids = new ArrayList<>();
            entry.getValue().getAsJsonArray().forEach(e -> ids.add(e.getAsLong()));
            likes.put(entry.getKey(), ids);
        }
        for (JsonElement e : data.getAsJsonArray("posts")) {
            JsonObject post = e.getAsJsonObject();
            post.addProperty("id", nextId);
            // Real posts carry their publication time; seeded posts here are instead dated an hour
            // apart counting back from server start, so the first is newest and, for example, id 3
            // is three hours old.
            post.addProperty("timestamp", startTime - nextId * 3600);
            nextId++;
            posts.add(post);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String[] path = exchange.getRequestURI().getPath().substring("/v2/".length()).split("/");
            synchronized (this) {
                route(exchange, path, params);
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 400, e.getMessage(), null);
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String[] path, Map<String, String> params) throws IOException {
        String route = path[0] + "/" + (path.length > 2 ? path[2] : path[1]);
        String name = path[1];
        if (route.startsWith("blog/") && !blogs.has(name) || path.length > 4) {
            sendJson(exchange, 404, "Not Found", null);
            return;
        }
        switch (route) {
            case "user/info":
                JsonObject userInfo = new JsonObject();
                userInfo.addProperty("name", user);
                userInfo.addProperty("likes", likesOf(user).size());
                userInfo.addProperty("following", following.size());
                JsonArray userBlogArray = new JsonArray();
                userBlogs.forEach(blog -> userBlogArray.add(blogInfo(blog)));
                userInfo.add("blogs", userBlogArray);
                JsonObject info = new JsonObject();
                info.add("user", userInfo);
                sendJson(exchange, 200, "OK", info);
                return;
            case "user/dashboard":
                String type = params.getOrDefault("type", "");
                sendJson(exchange, 200, "OK", page(post -> (following.contains(blogOf(post)) || userBlogs.contains(blogOf(post)))
                        && (type.isEmpty() || type.equals(post.get("type").getAsString())), params, null));
                return;
            case "user/following":
                List<String> names = new ArrayList<>(following);
                JsonArray blogArray = new JsonArray();
                for (String blog : names.subList(Math.min(offset(params), names.size()), Math.min(offset(params) + limit(params), names.size()))) {
                    JsonObject followed = new JsonObject();
                    followed.addProperty("name", blog);
                    followed.addProperty("title", blogs.get(blog).getAsString());
                    // A followed blog with no post in the store gets an invented update time, one
                    // day further back for each place in the list, whereas the real service
                    // reports the blog's own last update.
                    followed.addProperty("updated", posts.stream().filter(post -> blogOf(post).equals(blog)).findFirst()
                            .map(post -> post.get("timestamp").getAsLong()).orElse(startTime - 86400L * (names.indexOf(blog) + 1)));
                    blogArray.add(followed);
                }
                JsonObject followingPage = new JsonObject();
                followingPage.addProperty("total_blogs", names.size());
                followingPage.add("blogs", blogArray);
                sendJson(exchange, 200, "OK", followingPage);
                return;
            case "user/likes":
                sendLikes(exchange, user, params);
                return;
            case "blog/likes":
                sendLikes(exchange, name, params);
                return;
            case "user/follow":
            case "user/unfollow":
                if (!blogs.has(params.get("url"))) {
                    sendJson(exchange, 404, "Not Found", null);
                } else if (route.equals("user/follow")) {
                    following.add(params.get("url"));
                    sendJson(exchange, 200, "OK", null);
                } else {
                    following.remove(params.get("url"));
                    sendJson(exchange, 200, "OK", null);
                }
                return;
            case "user/like":
            case "user/unlike":
                JsonObject liked = findPost(params);
                if (liked == null) {
                    sendJson(exchange, 404, "Not Found", null);
                    return;
                }
                long id = liked.get("id").getAsLong();
                likesOf(user).remove(id);
                if (route.equals("user/like")) {
                    likesOf(user).add(0, id);
                }
                sendJson(exchange, 200, "OK", new JsonArray());
                return;
            case "blog/posts":
                String postType = path.length > 3 ? path[3] : "";
                JsonObject blogPage = page(post -> blogOf(post).equals(name) && (postType.isEmpty() || postType.equals(post.get("type").getAsString())), params, null);
                blogPage.add("blog", blogInfo(name));
                sendJson(exchange, 200, "OK", blogPage);
                return;
            case "blog/avatar":
                int size = Integer.parseInt(path[3]);
                sendPng(exchange, size, size, name);
                return;
            case "blog/post":
                if (!userBlogs.contains(name)) {
                    sendJson(exchange, 403, "Forbidden", null);
                } else if ("delete".equals(path[3])) {
                    JsonObject deleted = findPost(params);
                    if (deleted == null || !blogOf(deleted).equals(name)) {
                        sendJson(exchange, 404, "Not Found", null);
                    } else {
                        posts.remove(deleted);
                        sendJson(exchange, 200, "OK", null);
                    }
                } else if ("reblog".equals(path[3]) && findPost(params) != null) {
                    posts.add(0, reblog(findPost(params), name));
                    sendJson(exchange, 200, "OK", null);
                } else {
                    sendJson(exchange, 404, "Not Found", null);
                }
                return;
            default:
                if (path[0].equals("media") && path.length == 3 && path[2].endsWith(".png")) {
                    String[] dimensions = path[1].split("x");
                    sendPng(exchange, Integer.parseInt(dimensions[0]), Integer.parseInt(dimensions[1]), path[2]);
                } else if (path[0].equals("media") && path.length == 2 && path[1].endsWith(".mp4")) {
                    // Every .mp4 name gets the same file here, whereas the real service serves
                    // each post's own video.
                    send(exchange, 200, "video/mp4", Files.readAllBytes(Paths.get("stubs/media/clip.mp4")));
                } else {
                    sendJson(exchange, 404, "Not Found", null);
                }
        }
    }

    /**
     * A new post on blog with the original's content; the original's blog joins the trail.
     */
    private JsonObject reblog(JsonObject original, String blog) {
        JsonObject copy = original.deepCopy();
        JsonArray trail = original.has("trail") ? original.getAsJsonArray("trail").deepCopy() : new JsonArray();
        JsonArray entry = new JsonArray();
        entry.add(blogOf(original));
        entry.add("<p>Reblogged from " + blogOf(original) + "</p>");
        trail.add(entry);
        copy.add("trail", trail);
        copy.addProperty("source", original.has("source") ? original.get("source").getAsString() : blogOf(original));
        copy.addProperty("blog", blog);
        copy.addProperty("notes", 0);
        copy.addProperty("id", nextId++);
        copy.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return copy;
    }

    private void sendLikes(HttpExchange exchange, String blog, Map<String, String> params) throws IOException {
        List<Long> ids = likesOf(blog);
        sendJson(exchange, 200, "OK", page(post -> ids.contains(post.get("id").getAsLong()), params,
                (a, b) -> ids.indexOf(a.get("id").getAsLong()) - ids.indexOf(b.get("id").getAsLong())));
    }

    /**
     * The page of matching posts that offset and limit pick, with their total count.
     */
    private JsonObject page(Predicate<JsonObject> filter, Map<String, String> params, Comparator<JsonObject> order) {
        List<JsonObject> matching = posts.stream().filter(filter).collect(Collectors.toList());
        if (order != null) {
            matching.sort(order);
        }
        JsonArray array = new JsonArray();
        matching.stream().skip(offset(params)).limit(limit(params)).forEach(post -> array.add(render(post)));
        JsonObject page = new JsonObject();
        page.add("posts", array);
        page.addProperty("total_posts", matching.size());
        return page;
    }

    /**
     * A post as the API shows it to the user.
     */
    private JsonObject render(JsonObject seed) {
        long id = seed.get("id").getAsLong();
        String blog = blogOf(seed);
        JsonObject post = new JsonObject();
        post.addProperty("id", id);
        post.addProperty("blog_name", blog);
        post.add("timestamp", seed.get("timestamp"));
        post.add("type", seed.get("type"));
        post.addProperty("reblog_key", reblogKey(id));
        post.add("note_count", seed.get("notes"));
        post.addProperty("liked", likesOf(user).contains(id));
        post.addProperty("can_like", !userBlogs.contains(blog));
        post.addProperty("can_reblog", true);
        post.addProperty("permalink_url", base + "blog/" + blog + "/post/" + id);
        if (seed.has("source")) {
            post.add("source_title", seed.get("source"));
        }
        JsonArray trail = new JsonArray();
        if (seed.has("trail")) {
            for (JsonElement e : seed.getAsJsonArray("trail")) {
                JsonObject trailBlog = new JsonObject();
                trailBlog.add("name", e.getAsJsonArray().get(0));
                JsonObject item = new JsonObject();
                item.add("blog", trailBlog);
                item.add("content_raw", e.getAsJsonArray().get(1));
                trail.add(item);
            }
        }
        post.add("trail", trail);
        if (seed.has("photos")) {
            if (seed.has("layout")) {
                post.add("photoset_layout", seed.get("layout"));
            }
            JsonArray photos = new JsonArray();
            JsonArray sizes = seed.getAsJsonArray("photos");
            for (int i = 0; i < sizes.size(); i++) {
                JsonArray size = sizes.get(i).getAsJsonArray();
                JsonObject original = new JsonObject();
                original.addProperty("url", base + "media/" + size.get(0) + "x" + size.get(1) + "/p" + id + "_" + i + ".png");
                original.add("width", size.get(0));
                original.add("height", size.get(1));
                JsonObject photo = new JsonObject();
                photo.add("original_size", original);
                photos.add(photo);
            }
            post.add("photos", photos);
        } else if (seed.has("size")) {
            JsonArray size = seed.getAsJsonArray("size");
            post.add("video_type", seed.get("video"));
            if ("tumblr".equals(seed.get("video").getAsString())) {
                post.addProperty("video_url", base + "media/v" + id + ".mp4");
            }
            post.addProperty("thumbnail_url", base + "media/" + size.get(0) + "x" + size.get(1) + "/t" + id + ".png");
            post.add("thumbnail_width", size.get(0));
            post.add("thumbnail_height", size.get(1));
            post.add("duration", seed.get("duration"));
        }
        return post;
    }

    private JsonObject blogInfo(String blog) {
        JsonObject info = new JsonObject();
        info.addProperty("name", blog);
        info.add("title", blogs.get(blog));
        info.addProperty("admin", userBlogs.contains(blog));
        info.addProperty("followed", following.contains(blog));
        return info;
    }

    /**
     * The post that the id and reblog_key parameters name, or null.
     */
    private JsonObject findPost(Map<String, String> params) {
        for (JsonObject post : posts) {
            long id = post.get("id").getAsLong();
            if (String.valueOf(id).equals(params.get("id"))
                    && (!params.containsKey("reblog_key") || reblogKey(id).equals(params.get("reblog_key")))) {
                return post;
            }
        }
        return null;
    }

    private static String reblogKey(long id) {
        // Keys here follow from the post id alone, so they come out the same on every run; the
        // real service issues its own key for each post.
        return Long.toHexString(id * 2654435761L);
    }

    private static String blogOf(JsonObject post) {
        return post.get("blog").getAsString();
    }

    private List<Long> likesOf(String blog) {
        return likes.computeIfAbsent(blog, key -> new ArrayList<>());
    }

    private static int offset(Map<String, String> params) {
        return Integer.parseInt(params.getOrDefault("offset", "0"));
    }

    private static int limit(Map<String, String> params) {
        return Math.min(PAGE_LIMIT, Integer.parseInt(params.getOrDefault("limit", "" + PAGE_LIMIT)));
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void sendJson(HttpExchange exchange, int status, String message, JsonElement response) throws IOException {
        JsonObject meta = new JsonObject();
        meta.addProperty("status", status);
        meta.addProperty("msg", message);
        JsonObject body = new JsonObject();
        body.add("meta", meta);
        if (response != null) {
            body.add("response", response);
        }
        send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A solid PNG whose colour follows the name, so that different images tell apart.
     */
    private static void sendPng(HttpExchange exchange, int width, int height, String name) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(name.hashCode() & 0xFFFFFF));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        send(exchange, 200, "image/png", out.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
