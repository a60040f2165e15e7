// Stand-in for the shop / update backend and WeChat's token endpoint, which cannot be reached here.
// A small working server on the JDK's com.sun.net.httpserver, its state in memory, seeded from
// stubs/server/data.txt; the wgt it serves is built from stubs/server/wgt/.
// Start it from the project root: java stubs/server/stub/StubServer.java 8080
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");

    static class User {
        String mobile, password, type, unionId;
    }

    final Map<String, User> users = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    public int wgtAppType, wgtVersion, appVersion, appNecessary;
    public String wgtAppid, appRemark;
    private final Path dir;
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();

    public StubServer(int port, Path dir) throws IOException {
        this.dir = dir;
        for (String line : Files.readAllLines(dir.resolve("data.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 4);
            if ("user".equals(f[0])) {
                User u = new User();
                u.mobile = f[1];
                u.password = f[2];
                String[] rest = f[3].split("\\s+");
                u.type = rest[0];
                u.unionId = rest.length > 1 ? rest[1] : null;
                users.put(u.mobile, u);
            } else if ("wgt".equals(f[0])) {
                wgtAppType = Integer.parseInt(f[1]);
                wgtAppid = f[2];
                wgtVersion = Integer.parseInt(f[3]);
            } else if ("app".equals(f[0])) {
                appVersion = Integer.parseInt(f[1]);
                appNecessary = Integer.parseInt(f[2]);
                appRemark = f[3];
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Paths.get("stubs/server"));
        System.out.println("stub server on http://127.0.0.1:" + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to this mobile for this code type, as the SMS gateway would deliver it. */
    public String code(String mobile, int codeType) {
        return codes.get(mobile + ":" + codeType);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        Map<String, String> in = "GET".equals(ex.getRequestMethod()) ? query(ex.getRequestURI().getRawQuery())
                : fields(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] out;
        String type = "application/json;charset=UTF-8";
        int status = 200;
        synchronized (this) {
            switch (path) {
                case "/login/sendCode": out = sendCode(in); break;
                case "/login/app/loginByCode":
                    out = checkCode(in.get("mobile"), in.get("codeType"), in.get("code")) ? login(in.get("mobile"), in.get("source"), null)
                            : fail("1021001", "验证码错误");
                    break;
                case "/login/app/loginByPassword": out = login(in.get("username"), in.get("source"), in.get("password")); break;
                case "/login/wx/login/app": out = wxLogin(in.get("unionId")); break;
                case "/login/wx/login/bind": out = wxBind(in); break;
                case "/capp/info/update/check":
                    out = ok("0".equals(in.get("updateType"))
                            ? "[{\"appType\":" + wgtAppType + ",\"versionCode\":" + wgtVersion + ",\"url\":\"" + base + "/wgt/" + wgtAppid + ".wgt\"}]"
                            : "[" + appInfo(base) + "]");
                    break;
                case "/capp/info/check/update": out = ok(appInfo(base)); break;
                // WeChat's endpoint checks appid, secret and the one-time code, and answers a bad
                // code with an errcode. Here every parameter but code is ignored and the call
                // never fails. The access_token, openid and unionid are the code with a prefix:
                // code abc gives unionid u-abc, which wxLogin can then match. The reply also has
                // no refresh_token.
                case "/sns/oauth2/access_token":
                    String code = in.get("code");
                    out = ("{\"access_token\":\"at-" + code + "\",\"expires_in\":7200,\"openid\":\"o-" + code
                            + "\",\"unionid\":\"u-" + code + "\",\"scope\":\"snsapi_userinfo\"}").getBytes(StandardCharsets.UTF_8);
                    break;
                default:
                    if (path.startsWith("/wgt/") && path.endsWith(".wgt")) {
                        out = wgt();
                        type = "application/octet-stream";
                    } else {
                        out = fail("404", "not found");
                        status = 404;
                    }
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private byte[] sendCode(Map<String, String> in) {
        String mobile = in.get("mobile");
        TreeMap<String, String> signed = new TreeMap<>(in);
        signed.keySet().removeAll(List.of("s", "source", "channel", "platformType"));
        StringBuilder sb = new StringBuilder();
        signed.forEach((k, v) -> sb.append(k).append('=').append(v).append('&'));
        sb.append("K=").append(hex("MD5", mobile));
        if (mobile == null || !hex("MD5", sb.toString()).equals(in.get("s"))) {
            return fail("1020001", "签名错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile + ":" + in.get("codeType"), code);
        System.out.println("SMS to " + mobile + " (codeType " + in.get("codeType") + "): " + code);
        return ok("null");
    }

    private boolean checkCode(String mobile, String codeType, String code) {
        return code != null && code.equals(codes.get(mobile + ":" + codeType));
    }

    private byte[] login(String mobile, String source, String password) {
        User u = users.get(mobile);
        if (u == null || (password != null && !password.equals(u.password))) {
            return fail("1021002", password != null ? "账号或密码错误" : "账号不存在");
        }
        if (!u.type.equals("1".equals(source) ? "supplier" : "consumer")) {
            return fail("1021003", "账号类型与所选身份不符");
        }
        return ok(token(u));
    }

    private byte[] wxLogin(String unionId) {
        for (User u : users.values()) {
            if (unionId != null && unionId.equals(u.unionId)) {
                return ok("{\"bindUser\":true,\"accessTokenVO\":" + token(u) + "}");
            }
        }
        return ok("{\"bindUser\":false}");
    }

    private byte[] wxBind(Map<String, String> in) {
        String mobile = in.get("mobile"), source = in.get("source"), unionId = in.get("unionId");
        if (!checkCode(mobile, "5", in.get("smsCode"))) {
            return fail("1021001", "验证码错误");
        }
        User u = users.get(mobile);
        if (u != null && u.unionId != null && !u.unionId.equals(unionId)) {
            return fail("1021015", "该手机号已绑定其他微信");
        }
        if (u != null && "supplier".equals(u.type) && "2".equals(source)) {
            return fail("1021008", "该手机号已认证供应商");
        }
        if (u != null && "consumer".equals(u.type) && "1".equals(source)) {
            return fail("1021009", "该手机号已认证采购商");
        }
        if (u == null) {
            u = new User();
            u.mobile = mobile;
            u.type = "1".equals(source) ? "supplier" : "consumer";
            users.put(mobile, u);
        }
        u.unionId = unionId;
        return ok("{\"accessTokenVO\":" + token(u) + "}");
    }

    private String appInfo(String base) {
        return "{\"versionCode\":" + appVersion + ",\"necessary\":" + appNecessary + ",\"remark\":\"" + appRemark
                + "\",\"url\":\"" + base + "/app/yicai.apk\"}";
    }

    private static String token(User u) {
        return "{\"accessToken\":\"" + UUID.randomUUID() + "\",\"mobile\":\"" + u.mobile + "\",\"userType\":"
                + ("supplier".equals(u.type) ? 1 : 2) + "}";
    }

    private byte[] wgt() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Path root = dir.resolve("wgt");
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path p : Files.walk(root).filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                zip.putNextEntry(new ZipEntry(root.relativize(p).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(p));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] ok(String data) {
        return ("{\"code\":\"200\",\"message\":\"success\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] fail(String code, String message) {
        return ("{\"code\":\"" + code + "\",\"message\":\"" + message + "\",\"data\":null}").getBytes(StandardCharsets.UTF_8);
    }

    static Map<String, String> fields(String json) {
        Map<String, String> map = new HashMap<>();
        Matcher m = FIELD.matcher(json);
        while (m.find()) {
            map.put(m.group(1), m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(3));
        }
        return map;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String hex(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
