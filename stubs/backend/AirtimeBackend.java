/*
 * Stands in for the app's back-end, which cannot be had here: the legacy servlets behind
 * gr.sysatix.airtime.net.AirtimeService (every call a GET, replies under {"return": ...}) and the
 * v2 REST API behind gr.sysatix.airtime.net.v2.APIService (plain JSON, errors as HTTP status plus
 * {"message": ...}). One com.sun.net.httpserver server on 127.0.0.1 serves both: getApiUrl() and
 * getApiV2Url() are the two base URLs to put into the settings "pref_api_url" / "pref_api_v2_url".
 *
 * Every answer is computed from the request and the server's own state: users and their stations,
 * sessions (the token comes back in the Authorization header), the catalog (the app's own
 * src/main/assets/Products.json, its version settable, its hash the md5 of the JSON served),
 * sales with transaction ids and generated PINs/serials, pending orders, reversals, payment codes
 * with amounts and merchants, bills, reports summed from the recorded sales, messages, the promo.
 *
 * Default user: demo / demo1234 (station 1001 "Demo Kiosk"). Seeded codes: see seed().
 * Errors carry errorCode and errorMessage "E<code>-<text>: <detail>"; the app shows <text>.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AirtimeBackend {

    /** A shop's station, as getStationDataEx3 reports it. */
    public static class Station {
        public final int id;
        public final String name, address, phone, serial;
        public boolean otroEnabled = true, otroCardEnabled = true;

        public Station(int id, String name, String address, String phone, String serial) {
            this.id = id; this.name = name; this.address = address; this.phone = phone; this.serial = serial;
        }
    }

    /** A recorded sale (or a pending order while pending is true). */
    public static class Sale {
        public int transactionId, stationId;
        public String productId, product, group, reqNo, guid, code;
        public double amount;
        public Date time = new Date();
        public boolean bill, pending, printed, reversed;
        public Map<String, Object> reply;
    }

    /** A payment code / order / booking / PIN the server knows: its amount and merchant. */
    public static class Code {
        public String code, merchantId, merchantName;
        public double amount;
        public String billerId;
        public Sale paid;
    }

    private static final String DATE = "dd/MM/yyyy", TIME = "HH:mm:ss", DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final HttpServer server;
    private final Map<String, String> passwords = new LinkedHashMap<>();
    private final Map<String, Station> stations = new LinkedHashMap<>();
    private final Map<String, String> sessions = new LinkedHashMap<>();
    private final Map<String, Code> codes = new LinkedHashMap<>();
    private final List<Sale> sales = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final Map<String, Double> parkingPins = new LinkedHashMap<>();
    private JsonObject catalog;
    private String catalogJson, catalogHash, promoImage;
    private int nextTransactionId = 5001, promoId, appVersion = 28500;
    private boolean logEnabled;

    /** Serves the catalog in src/main/assets/Products.json (relative to the working directory). */
    public AirtimeBackend() throws IOException {
        this(new File("src/main/assets/Products.json"));
    }

    public AirtimeBackend(File catalogFile) throws IOException {
        setCatalog(JsonParser.parseString(new String(Files.readAllBytes(catalogFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/airtime/", exchange -> handle(exchange, false));
        server.createContext("/api/", exchange -> handle(exchange, true));
        server.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "AirtimeBackend");
            thread.setDaemon(true);
            return thread;
        }));
        addUser("demo", "demo1234", new Station(1001, "Demo Kiosk", "Ermou 1, Athina", "2101234567", "SN-1001"));
        seed();
    }

    /** Codes the seeded flows use: each with its amount and merchant, paid once. */
    private void seed() {
        addCode("1234567890123456", 25.0, "VIVA-M1", "Demo Shop", null);      // Viva order code
        addCode("1234567890120000", 30.0, "VIVA-OPEN", "Demo Donations", null); // Viva order, amount the payer may change
        addCode("9129999999999001", 15.0, "PSC", "Paysafecard", null);         // Paysafecard cash code (value 0)
        addCode("FUN12345", 20.0, "FUNANGA", "CashtoCode", null);              // Funanga paycode
        addCode("TK365001", 30.0, "TICKET365", "Theatre Athens", null);        // Ticket365 booking
        addCode("C2C-OKTO-1", 40.0, "YOUR_OKTO_MERCHANT_ID", "Okto Cash", null);
        addCode("C2C-PART-1", 50.0, "YOUR_PARTNER_MERCHANT_ID", "Stoiximan", null);
        addCode("C2C-CASH-1", 35.0, "YOUR_OKTO_CASH_MERCHANT_ID", "Okto Cash", null);
        addCode("C2C-NOVI-1", 45.0, "YOUR_NOVICASH_MERCHANT_ID", "Novibet", null);
        addCode("P2M-0001", 12.5, "OKTO", "Okto Wallet", null);                // Okto wallet P2M request
        addCode("RF12345678901234567890", 48.3, "OTE", "OTE", "104");          // bills
        addCode("RF99887766554433221100", 120.0, "DEH", "DEH", "101");
        addMessage("Καλώς ήρθατε", "Νέα προϊόντα στον κατάλογο.");           // one inbox message
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    public int getPort() { return server.getAddress().getPort(); }

    public String getApiUrl() { return "http://127.0.0.1:" + getPort() + "/airtime/"; }

    public String getApiV2Url() { return "http://127.0.0.1:" + getPort() + "/api/"; }

    public synchronized void addUser(String username, String password, Station station) {
        passwords.put(username, password);
        stations.put(username, station);
    }

    public synchronized void addCode(String code, double amount, String merchantId, String merchantName, String billerId) {
        Code c = new Code();
        c.code = code; c.amount = amount; c.merchantId = merchantId; c.merchantName = merchantName; c.billerId = billerId;
        codes.put(code, c);
    }

    /** Adds an inbox message for every station; returns its id. */
    public synchronized int addMessage(String subject, String body) {
        Map<String, Object> m = map("id", messages.size() + 1, "subject", subject, "body", body, "read", false,
                "date", format(DATE + " " + TIME, new Date()));
        messages.add(m);
        return messages.size();
    }

    /** Sets the promo image (base64 PNG/JPEG) or clears it with null. */
    public synchronized void setPromo(String imageBase64) {
        promoImage = imageBase64;
        promoId++;
    }

    /** Serves the catalog under another version, so the app's next resources check downloads it. */
    public synchronized void setCatalogVersion(String version) {
        catalog.getAsJsonObject("root").addProperty("version", version);
        setCatalog(catalog);
    }

    public synchronized String getCatalogVersion() { return catalog.getAsJsonObject("root").get("version").getAsString(); }

    public synchronized String getCatalogHash() { return catalogHash; }

    public synchronized void setLogEnabled(boolean enabled) { logEnabled = enabled; }

    public synchronized void setAppVersion(int version) { appVersion = version; }

    public synchronized List<String> getEvents() { return new ArrayList<>(events); }

    public synchronized List<Sale> getSales() { return new ArrayList<>(sales); }

    public synchronized boolean hasSession(String token) { return sessions.containsKey(token); }

    /** Signs a user in without the app, e.g. to match a token stored before the app starts. */
    public synchronized String openSession(String username) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, username);
        return session;
    }

    public synchronized int getSessionCount() { return sessions.size(); }

    private void setCatalog(JsonObject json) {
        catalog = json;
        catalogJson = gson.toJson(json);
        catalogHash = md5(catalogJson);
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange, boolean v2) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(v2 ? 5 : 9);
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth == null ? null : auth.replaceFirst("^Bearer ", "");
        Object reply;
        int status = 200;
        synchronized (this) {
            Station station = token == null ? null : stations.get(sessions.get(token));
            try {
                if (v2) {
                    String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                    reply = v2(path, q, body.isEmpty() ? new JsonObject() : JsonParser.parseString(body), station);
                } else if (path.equals("getProducts")) {
                    reply = catalogJson;
                } else {
                    reply = legacy(path, q, station, token);
                }
            } catch (Reply e) {
                reply = e.body;
            } catch (ApiError e) {
                status = e.status;
                reply = map("message", e.getMessage());
            } catch (RuntimeException e) {
                // Unparsable input (a number that is not one, a missing parameter).
                status = v2 ? 400 : 200;
                reply = v2 ? map("message", "Wrong input: " + e) : error(400, "Wrong input", String.valueOf(e));
            }
        }
        byte[] out = (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) { super(message); this.status = status; }
    }

    // ---------------------------------------------------------------- legacy servlets

    private Object legacy(String path, Map<String, String> q, Station st, String token) {
        switch (path) {
            case "getAndroidResources": {
                boolean update = !getCatalogVersion().equals(q.get("version")) || !catalogHash.equals(q.get("hash"));
                return wrap(map("resourceUrl", getApiUrl() + "getProducts?version=" + getCatalogVersion(), "update", update ? 1 : 0,
                        "version", getCatalogVersion(), "hash", catalogHash, "appversion", appVersion, "log", logEnabled ? 1 : 0));
            }
            case "loginAirtimeMobile": {
                String user = q.get("username");
                if (user == null || !passwords.containsKey(user) || !passwords.get(user).equals(q.get("password"))) {
                    return wrap("");
                }
                return wrap(openSession(user));
            }
            case "logout":
                return wrap(token != null && sessions.remove(token) != null);
            case "productInquiry":
                return wrap(st != null && product(q.get("productId")) != null);
            case "checkTransactionToReverse": {
                Sale s = st == null ? null : find(Integer.parseInt(q.get("st_id")), q.get("reqNo"));
                return wrap(s != null && !s.reversed);
            }
        }
        if (st == null) {
            return error(401, "Invalid session", "log in again");
        }
        switch (path) {
            case "getStationDataEx3":
                return wrap(ok("@type", "stationData", "acs_StationId", st.id, "acs_branchId", 1, "acs_enabled", 1, "billing_enabled", 1,
                        "bspId", 1, "bspName", "Netlink", "cphone", st.phone, "is_supervisor", 0, "second_receipt", 1, "sg_Id", 1,
                        "sg_name", "Demo group", "st_serialnumber", st.serial, "stationId", st.id, "stationName", st.name,
                        "store_address", st.address, "store_address2", "", "serverDateTime", format(DATE_TIME, new Date()),
                        "winbankBilling", 1, "otroEnabled", st.otroEnabled ? 1 : 0, "otroCardEnabled", st.otroCardEnabled ? 1 : 0,
                        "spare1", "", "spare2", ""));
            case "setPrintOK": {
                Sale s = byTransaction(st, q.get("transactionId"));
                if (s == null) return error(404, "Unknown transaction", q.get("transactionId"));
                s.printed = true;
                return wrap(ok());
            }
            case "insertCallbackEvent":
                if (empty(q.get("eventMessage"))) return error(400, "Empty message", "nothing to record");
                events.add(st.id + ": " + q.get("eventMessage"));
                return wrap(ok());
            case "topupVoucherEx3WA": {
                Map<String, Object> p = product(q.get("productId"));
                if (p == null) return error(404, "Unknown product", q.get("productId"));
                return sale(st, q, q.get("productId"), (String) p.get("name"), price(p), false, voucher((String) p.get("name")));
            }
            case "topupReversalMobile": {
                Sale s = find(st.id, q.get("reqNo"));
                if (s == null || s.reversed) return error(404, "Unknown transaction", "reqNo " + q.get("reqNo"));
                s.reversed = true;
                return wrap(ok());
            }
            case "vivaGetFees":
                if (q.get("amount") == null) return error(400, "Missing amount", "enter an amount");
                return wrap(ok("Fee", money(fee(dbl(q.get("amount")))), "respondCode", 0, "respondDescription", "OK", "timeStamp", format(DATE_TIME, new Date())));
            case "vivaQuery": {
                Code c = code(q.get("orderCode"), null);
                return wrap(viva(c, c.amount, "respondCode", 0));
            }
            case "vivaPayment": {
                Code c = code(q.get("orderCode"), q.get("merchantId"));
                double amount = q.get("amount") != null ? dbl(q.get("amount")) : c.amount;
                Map<String, Object> r = sale(st, q, q.get("vivaProductId"), "Viva " + c.merchantName, amount, false, viva(c, amount, "vivaTransactionId", UUID.randomUUID().toString(), "respondCode", 0));
                paid(c, r);
                return r;
            }
            case "FunangaPricepoints": {
                Code c = code(q.get("paycode"), null);
                if (c.paid != null) return wrap(ok("vouchercode", c.code, "amount", money(c.amount), "transactionId", String.valueOf(c.paid.transactionId), "reqNo", c.paid.reqNo, "requestType", "FunangaReprint"));
                Sale s = pending(st, q, q.get("FunangaProductId"), c.merchantName, c.amount);
                return wrap(ok("vouchercode", c.code, "amount", money(c.amount), "transactionId", String.valueOf(s.transactionId), "reqNo", s.reqNo, "requestType", "pricepoints"));
            }
            case "FunangaPayment":
            case "Ticket365Pay": {
                boolean ticket = path.startsWith("Ticket");
                Code c = code(q.get(ticket ? "bookingcode" : "paycode"), null);
                Sale s = confirm(st, q.get("transaction_id"));
                Map<String, Object> extra = ticket ? booking(c) : voucher(c.merchantName);
                extra.put("amount", money(c.amount));
                Map<String, Object> r = settle(s, q, extra);
                paid(c, r);
                return r;
            }
            case "FunangaAbort":
                sales.remove(confirm(st, q.get("transaction_id")));
                return wrap(ok("requestType", "abort"));
            case "Ticket365Status": {
                Code c = code(q.get("bookingcode"), null);
                Sale s = pending(st, q, q.get("ProductId"), c.merchantName, c.amount);
                Map<String, Object> r = booking(c);
                r.putAll(map("bookingcode", c.code, "amount", money(c.amount), "auth", c.paid == null ? "0" : "1",
                        "requestType", c.paid == null ? "pricepoints" : "FunangaReprint", "transactionId", String.valueOf(s.transactionId)));
                return wrap(ok(r));
            }
            case "parkNetTicket": {
                int minutes = Integer.parseInt(q.get("period"));
                double value = 1.0 * minutes / 60;
                return sale(st, q, "450", "Parking Naupaktos", value, false, map("plate", q.get("plate"), "valid_period", minutes + "'",
                        "value", value, "end_time", format("HH:mm", plusMinutes(minutes))));
            }
            case "paysafePrepareOrder": {
                double face = dbl(q.get("faceValue"));
                Sale open = null;
                for (Sale s : sales) if (s.pending && s.stationId == st.id && q.get("barcode").equals(s.code)) open = s;
                if (face == 0 && open != null) {
                    sales.remove(open);
                    return wrap(ok("requestType", "abort", "transactionId", open.transactionId));
                }
                double price = face > 0 ? face : code(q.get("barcode"), null).amount;
                Sale s = pending(st, q, q.get("productId"), "Paysafecard " + money(price) + "€", price);
                s.code = q.get("barcode");
                return wrap(ok("requestType", "pricepoints", "transactionId", s.transactionId, "price", price, "productDescr", s.product,
                        "date", format(DATE, s.time), "time", format(TIME, s.time)));
            }
            case "paysafeConfirmOrder": {
                Sale s = confirm(st, q.get("t_id"));
                Map<String, Object> r = settle(s, q, voucher(s.product));
                if (codes.containsKey(q.get("barcode"))) paid(codes.get(q.get("barcode")), r);
                return r;
            }
            case "paysafeDirectEx":
                return sale(st, q, q.get("productId"), "Paysafecard", dbl(q.get("faceValue")), false, voucher("Paysafecard"));
            case "parkChania":
            case "parkAgrinio": {
                // The app sends the spinner position, the hint being 0: "1" is one hour.
                int hours = Integer.parseInt(q.get("hours"));
                boolean chania = path.equals("parkChania");
                double amount = hours * (chania ? 1.0 : 0.8);
                return sale(st, q, chania ? "430" : "440", chania ? "Parking Chania" : "Parking Agrinio", amount, false,
                        map("plate", q.get("plateNo"), "position", q.get("zoneid"), "hours", String.valueOf(hours), "amount", amount,
                                "startDt", format("dd/MM/yyyy HH:mm", new Date()), "stopDt", format("dd/MM/yyyy HH:mm", plusMinutes(hours * 60))));
            }
            case "parkAgrinioPin": {
                double[] packages = {5, 10, 20};
                // The spinner position, the hint being 0: "1" is the 5 € package.
                int id = Integer.parseInt(q.get("packageId")) - 1;
                if (id < 0 || id >= packages.length || empty(q.get("pin"))) return error(400, "Unknown package", q.get("packageId"));
                parkingPins.put(q.get("pin"), parkingPins.getOrDefault(q.get("pin"), 0.0) + packages[id]);
                return sale(st, q, "441", "Parking Agrinio PIN", packages[id], false, map("amount", money(packages[id])));
            }
            case "parkPalQuery": {
                int minutes = Integer.parseInt(q.get("minutes"));
                if (minutes <= 0) return error(400, "Wrong duration", "minutes " + minutes);
                Sale s = pending(st, q, q.get("parkpalProductId"), "ParkPal " + q.get("pZone"), 1.2 * minutes / 60);
                return wrap(ok(parkPal(s, q, minutes)));
            }
            case "parkPalPayment": {
                Sale s = confirm(st, q.get("transactionId"));
                return settle(s, q, parkPal(s, q, Integer.parseInt(q.get("minutes"))));
            }
            case "validateBillEx3":
            case "collectBillEx5": {
                boolean collect = path.startsWith("collect");
                double value = collect ? dbl(q.get("scanValue")) : dbl(q.get("amount"));
                double fee = fee(value), tax = round(fee * 0.24), total = round(value + fee + tax);
                Map<String, Object> r = map("scanValue", value, "scanFee", fee, "scanFeeTax", tax, "scanSubTotal", round(value + fee),
                        "scanRoundValue", 0.0, "roundedTotal", total, "supplyNumber", q.get("paymentCode"), "expirationDate", q.get("expirationDate"));
                if (!collect) return wrap(ok(r));
                r.putAll(map("paidTotal", total, "amountCarried", 0.0, "stationUserCode", st.id + "-1"));
                return sale(st, q, q.get("billerId"), "Bill " + q.get("billerId"), total, true, r);
            }
            case "DailyReport":
            case "DailyReportBilling":
            case "DailyReportDetail":
            case "DailyReportDetailBilling": {
                boolean detail = path.contains("Detail");
                List<Map<String, Object>> lines = new ArrayList<>();
                Map<String, Map<String, Object>> byCode = new LinkedHashMap<>();
                double sum = 0;
                for (Sale s : done(st, path.endsWith("Billing"), q.get("aDate"), q.get("aDate"))) {
                    sum = round(sum + s.amount);
                    if (detail) {
                        lines.add(map("counter", lines.size() + 1, "product", s.product, "subSum", sum, "trnTimeStamp", format(TIME, s.time), "trnValue", s.amount));
                    } else {
                        Map<String, Object> line = byCode.computeIfAbsent(s.productId, k -> map("code", k, "trnCount", 0, "trnValue", 0.0));
                        line.put("trnCount", (Integer) line.get("trnCount") + 1);
                        line.put("trnValue", round((Double) line.get("trnValue") + s.amount));
                    }
                }
                if (!detail) lines.addAll(byCode.values());
                return wrap(report(st, detail ? "Daily detail" : "Daily", q.get("aDate"), null, lines));
            }
            case "SettlementReport":
            case "BillSettlementReport":
            case "WeeklyReport": {
                String[] week = week(q.get("StartDate"), "true".equals(q.get("CurrentWeek")));
                Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
                double total = 0;
                for (Sale s : done(st, path.startsWith("Bill"), week[0], week[1])) {
                    total = round(total + s.amount);
                    boolean weekly = path.startsWith("Weekly");
                    Map<String, Object> line = groups.computeIfAbsent(weekly ? format(DATE, s.time) : s.group, k -> map(weekly ? "trnDate" : "productGroup", k, "trnCount", 0, "total", 0.0));
                    line.put("trnCount", (Integer) line.get("trnCount") + 1);
                    line.put("total", round((Double) line.get("total") + s.amount));
                }
                List<Map<String, Object>> lines = new ArrayList<>(groups.values());
                if (path.startsWith("Weekly")) return wrap(report(st, "Weekly", week[0], week[1], lines));
                double commission = 0;
                for (Map<String, Object> line : lines) {
                    double c = round((Double) line.get("total") * 0.03);
                    commission = round(commission + c);
                    line.putAll(map("commissionPcnt", "3%", "commision", c, "payable", round((Double) line.get("total") - c)));
                }
                Map<String, Object> r = report(st, "Settlement", week[0], week[1], lines);
                r.putAll(map("total", total, "comission", commission, "deposits", 0.0, "dues", 0.0, "payable", round(total - commission),
                        "totalPayable", round(total - commission), "bank", "Demo Bank", "account", "GR00 0000 0000 " + st.id, "code", String.valueOf(st.id)));
                return wrap(r);
            }
            case "validateCash2CodeWithMerchantCheck": {
                Code c = code(q.get("code"), q.get("merchantId"));
                Map<String, Object> beneficiary = map("firstName", "Demo", "lastName", "Customer", "iDNumber", "AB123456", "iDType", "ID", "iDExpire", "31/12/2030");
                Map<String, Object> r = ok("totalAmount", c.amount, "totalFee", "0.00", "merchantId", c.merchantId, "targetRefId", c.code,
                        "productDescr", c.merchantName, "other", map("extSysData", "ref-" + c.code, "merchantInfo", c.merchantName + "&amp;" + c.merchantId),
                        "beneficiaryInfo", beneficiary);
                r.putAll(beneficiary);
                return wrap(r);
            }
            case "cash2codeEx":
            case "cash2codeEx1": {
                Code c = code(q.get("payment_code"), q.get("merchantId"));
                if (c.paid != null) {
                    Map<String, Object> again = new LinkedHashMap<>(data(c.paid.reply));
                    again.put("productDescr", c.merchantName);
                    return wrap(again);
                }
                Map<String, Object> r = sale(st, q, c.merchantName, c.merchantName, dbl(q.get("amount")), false, map("amount", money(dbl(q.get("amount"))), "productDescr", null, "trefcode", q.get("trefcode")));
                data(r).put("refcode", String.valueOf(data(r).get("transactionId")));
                paid(c, r);
                return r;
            }
            case "oktoPollingP2M":
                for (Code c : codes.values()) {
                    if (c.code.startsWith("P2M") && c.paid == null) {
                        return wrap(ok("reqNo", null, "cashierId", st.id + "-1", "amount", money(c.amount), "merchantFee", "0.00", "fee", "0.00",
                                "referenceId", c.code, "paymentRequestId", c.code, "operatorCommission", "0.00", "date", format(DATE, new Date()),
                                "time", format(TIME, new Date()), "requestDate", format(DATE_TIME, new Date()), "status", "PENDING", "transId", null, "type", "P2M"));
                    }
                }
                return error(404, "No pending request", "nothing to pay");
            case "oktoFinalisePayment": {
                Code c = code(q.get("payRecId"), null);
                if (c.paid != null) return error(409, "Already paid", c.code);
                Map<String, Object> r = sale(st, q, q.get("oktoProdId"), c.merchantName, c.amount, false, map("paymentRequestId", c.code, "amount", money(c.amount), "status", "PAID"));
                data(r).put("transId", String.valueOf(data(r).get("transactionId")));
                paid(c, r);
                return r;
            }
            default:
                return error(404, "Unknown service", path);
        }
    }

    // ---------------------------------------------------------------- v2 REST

    private Object v2(String path, Map<String, String> q, JsonElement body, Station st) {
        if (st == null) throw new ApiError(401, "Invalid session, log in again");
        JsonObject b = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        if (path.equals("messages/active")) {
            return map("messages", messages);
        } else if (path.equals("airtime/fetchPromo")) {
            List<Object> promos = new ArrayList<>(), images = new ArrayList<>();
            if (promoImage != null) {
                promos.add(map("id", String.valueOf(promoId), "imageId", "img" + promoId, "active", true));
                images.add(map("id", "img" + promoId, "image", promoImage));
            }
            return map("promos", promos, "images", images);
        } else if (path.startsWith("messages/")) {
            int id = Integer.parseInt(path.substring(9));
            if (id < 1 || id > messages.size()) throw new ApiError(404, "Unknown message " + id);
            if ("READ".equalsIgnoreCase(q.get("type"))) messages.get(id - 1).put("read", true);
            events.add(st.id + ": message " + id + " " + q.get("type"));
            return map("result", "OK");
        } else if (path.equals("billing/checkPaymentCode")) {
            Code c = codes.get(str(b, "paymentCode"));
            if (c == null || c.billerId == null) throw new ApiError(404, "Unknown payment code");
            List<Object> billers = new ArrayList<>();
            if (st.otroCardEnabled) billers.add(map("id", c.billerId + "-1", "stationType", "otrocard"));
            if (st.otroEnabled) billers.add(map("id", c.billerId + "-2", "stationType", "otrocash"));
            billers.add(map("id", c.billerId + "-3", "stationType", "winbank"));
            List<Object> result = new ArrayList<>();
            result.add(map("billerId", c.billerId, "name", c.merchantName, "billers", billers));
            return result;
        } else if (path.equals("billing/validate")) {
            Code c = codes.get(str(b, "paymentCode"));
            double amount = b.has("amount") ? b.get("amount").getAsDouble() : 0;
            // The app validates with the id of one of the code's billers (per station type, see checkPaymentCode).
            if (c != null && c.billerId != null && !String.valueOf(str(b, "billerId")).startsWith(c.billerId + "-")) throw new ApiError(400, "The payment code belongs to another biller");
            if (c != null && c.paid != null) throw new ApiError(409, "The bill is already paid");
            if (c == null && amount <= 0) throw new ApiError(404, "Unknown payment code");
            return map("amount", c != null ? c.amount : amount);
        } else if (path.equals("billing/collect")) {
            Code c = codes.get(str(b, "paymentCode"));
            double amount = b.has("amount") ? b.get("amount").getAsDouble() : 0;
            if (amount <= 0) throw new ApiError(400, "Wrong amount");
            if (c != null && c.paid != null) throw new ApiError(409, "The bill is already paid");
            double fee = fee(amount), vat = round(fee * 0.24);
            Sale s = record(st, str(b, "billerId"), "Bill " + str(b, "billerId"), round(amount + fee + vat), null, null, true);
            s.code = str(b, "paymentCode");
            String reference = "REF" + s.transactionId;
            Map<String, Object> r = map("paymentCode", str(b, "paymentCode"), "amount", amount, "fee", fee, "feeVat", vat,
                    "total", s.amount, "date", format(DATE, s.time), "time", format(TIME, s.time), "transactionId", s.transactionId,
                    "note", "Paid at " + st.name, "qrCode", reference + "|" + str(b, "billerId") + "|" + money(s.amount));
            s.reply = r;
            if (c != null) c.paid = s;
            return r;
        }
        throw new ApiError(404, "Unknown service " + path);
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> wrap(Object data) { return map("return", data); }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(Map<String, Object> reply) { return (Map<String, Object>) reply.get("return"); }

    private Map<String, Object> error(int code, String text, String detail) {
        return wrap(map("errorCode", code, "errorMessage", "E" + code + "-" + text + ": " + detail));
    }

    private Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> m = map("errorCode", 0, "errorMessage", "");
        m.putAll(map(keyValues));
        return m;
    }

    private Map<String, Object> ok(Map<String, Object> values) {
        Map<String, Object> m = ok();
        m.putAll(values);
        return m;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    /** A code the server knows, checked against the merchant when one is given; else an error. */
    private Code code(String code, String merchantId) {
        Code c = code == null ? null : codes.get(code);
        if (c == null) throw new Reply(error(404, "Unknown code", String.valueOf(code)));
        if (merchantId != null && !merchantId.equals(c.merchantId)) throw new Reply(error(403, "Wrong merchant", merchantId));
        return c;
    }

    /** Ends a legacy call early with an envelope error. */
    private static class Reply extends ApiError {
        final Map<String, Object> body;

        Reply(Map<String, Object> body) { super(200, ""); this.body = body; }
    }

    private Sale record(Station st, String productId, String product, double amount, String reqNo, String guid, boolean bill) {
        Sale s = new Sale();
        s.transactionId = nextTransactionId++;
        s.stationId = st.id; s.productId = productId; s.product = product; s.amount = round(amount);
        s.reqNo = reqNo; s.guid = guid; s.bill = bill;
        Map<String, Object> p = product(productId);
        s.group = p != null ? (String) p.get("group") : bill ? "bills" : "payments";
        sales.add(s);
        return s;
    }

    /** Records a sale, or answers again what the same station's same reqNo got before. */
    private Map<String, Object> sale(Station st, Map<String, String> q, String productId, String product, double amount, boolean bill, Map<String, Object> extra) {
        Sale same = q.get("reqNo") == null ? null : find(st.id, q.get("reqNo"));
        if (same != null && !same.pending && same.reply != null && productId != null && productId.equals(same.productId)) return same.reply;
        return settle(record(st, productId, product, amount, q.get("reqNo"), q.get("guid"), bill), q, extra);
    }

    private Sale pending(Station st, Map<String, String> q, String productId, String product, double amount) {
        Sale s = record(st, productId, product, amount, q.get("reqNo"), q.get("guid"), false);
        s.pending = true;
        return s;
    }

    private Sale confirm(Station st, String transactionId) {
        Sale s = byTransaction(st, transactionId);
        if (s == null || !s.pending) throw new Reply(error(404, "Unknown transaction", String.valueOf(transactionId)));
        return s;
    }

    private Map<String, Object> settle(Sale s, Map<String, String> q, Map<String, Object> extra) {
        s.pending = false;
        if (q.get("reqNo") != null) s.reqNo = q.get("reqNo");
        Map<String, Object> r = ok("transactionId", s.transactionId, "date", format(DATE, s.time), "time", format(TIME, s.time),
                "price", s.amount, "productDescr", s.product, "reqNo", s.reqNo);
        r.putAll(extra);
        s.reply = wrap(r);
        return s.reply;
    }

    private void paid(Code c, Map<String, Object> reply) {
        for (Sale s : sales) if (s.reply == reply) c.paid = s;
    }

    private Map<String, Object> voucher(String name) {
        StringBuilder pin = new StringBuilder();
        for (int i = 0; i < 16; i++) pin.append(random.nextInt(10));
        Calendar expire = Calendar.getInstance();
        expire.add(Calendar.YEAR, 1);
        return map("pin", pin.toString(), "serialNo", String.format(Locale.US, "%010d", random.nextInt(Integer.MAX_VALUE)),
                "expireDate", format(DATE, expire.getTime()), "extraInfo1", name, "extraInfo2", "", "extraInfo3", "");
    }

    private Map<String, Object> booking(Code c) {
        List<Object> tickets = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            tickets.add(map("area", "A", "barcode", c.code + "-" + i, "name", "Demo", "row", "5", "seat", String.valueOf(i), "surname", "Customer", "tickettype", "Full"));
        }
        return map("event", c.merchantName, "eventdate", format(DATE, plusMinutes(7 * 24 * 60)), "expiredate", format(DATE, plusMinutes(7 * 24 * 60)),
                "expireDate", format(DATE, plusMinutes(7 * 24 * 60)), "numoftickets", "2", "reservation", c.code, "venue", c.merchantName,
                "fee", "0.00", "totalAmount", money(c.amount), "tickets", tickets);
    }

    private Map<String, Object> viva(Code c, double amount, Object... more) {
        double fee = fee(amount);
        // Orders of an "-OPEN" merchant let the payer change the amount (the app then asks vivaGetFees again).
        Map<String, Object> r = ok("amount", amount, "disableExactAmount", c.merchantId.endsWith("-OPEN"), "companyName", c.merchantName, "orderCode", c.code,
                "merchantTrns", "Order " + c.code, "customerTrns", "Order " + c.code, "fullName", "Demo Customer", "phone", "6900000000",
                "email", "customer@example.com", "totalFee", fee, "amountWithoutFee", round(amount - fee), "merchantId", c.merchantId,
                "resellerSourceName", "Netlink", "resellerSourceCode", "NL", "totalConversionFee", 0.0, "billFee", 0.0, "serviceFee", fee,
                "collectionFee", 0.0, "onTopFee", 0.0, "respondDescription", "OK");
        r.putAll(map(more));
        return r;
    }

    private Map<String, Object> parkPal(Sale s, Map<String, String> q, int minutes) {
        Date stop = new Date(s.time.getTime() + minutes * 60000L);
        return map("transactionId", s.transactionId, "reqNo", s.reqNo, "plateNo", q.get("plateNo"), "pZone", q.get("pZone"), "minutes", minutes,
                "amount", s.amount, "startDt", format(DATE_TIME, s.time), "stopDt", format(DATE_TIME, stop), "expireDate", format("dd/MM/yyyy HH:mm", stop),
                "date", format(DATE, s.time), "time", format(TIME, s.time));
    }

    private Map<String, Object> report(Station st, String title, String from, String to, List<Map<String, Object>> lines) {
        return ok("title", title, "station", st.name, "date", to == null ? from : null, "fromDate", to == null ? null : from, "toDate", to,
                "user", st.serial, "serviceProvider", "Netlink", "reportDateTimeStamp", format(DATE + " " + TIME, new Date()), "lines", lines);
    }

    /** Recorded, not reversed, not pending sales of a station between two dd/MM/yyyy days. */
    private List<Sale> done(Station st, boolean bills, String from, String to) {
        List<Sale> out = new ArrayList<>();
        Date start = parse(from), end = new Date(parse(to).getTime() + 24 * 3600000L);
        for (Sale s : sales) {
            if (s.stationId == st.id && s.bill == bills && !s.pending && !s.reversed && !s.time.before(start) && s.time.before(end)) out.add(s);
        }
        return out;
    }

    /** Monday and Sunday of the current week or of the week of a dd/MM/yyyy day. */
    private String[] week(String day, boolean current) {
        Calendar c = Calendar.getInstance();
        if (!current) c.setTime(parse(day));
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        String monday = format(DATE, c.getTime());
        c.add(Calendar.DAY_OF_MONTH, 6);
        return new String[]{monday, format(DATE, c.getTime())};
    }

    private Sale find(int stationId, String reqNo) {
        for (Sale s : sales) if (s.stationId == stationId && reqNo != null && reqNo.equals(s.reqNo)) return s;
        return null;
    }

    private Sale byTransaction(Station st, String id) {
        for (Sale s : sales) if (s.stationId == st.id && String.valueOf(s.transactionId).equals(id)) return s;
        return null;
    }

    /** The catalog product with this topupId, as a map (name, group of its menu). */
    private Map<String, Object> product(String topupId) {
        for (JsonElement menu : catalog.getAsJsonObject("root").getAsJsonArray("menu")) {
            JsonElement products = menu.getAsJsonObject().get("product");
            JsonArray list = products.isJsonArray() ? products.getAsJsonArray() : new JsonArray();
            if (products.isJsonObject()) list.add(products);
            for (JsonElement p : list) {
                if (topupId != null && !topupId.isEmpty() && topupId.equals(str(p.getAsJsonObject(), "topupId"))) {
                    return map("name", str(p.getAsJsonObject(), "name"), "group", str(menu.getAsJsonObject(), "group"), "buttonText", str(p.getAsJsonObject(), "buttonText"));
                }
            }
        }
        return null;
    }

    /** The face value written in the product's name or button text ("Cosmote 10€" costs 10). */
    private static double price(Map<String, Object> product) {
        Matcher m = Pattern.compile("(\\d+(?:[.,]\\d+)?)\\s*€").matcher(product.get("name") + " " + product.get("buttonText"));
        return m.find() ? Double.parseDouble(m.group(1).replace(',', '.')) : 0;
    }

    /** The service fee: 1% with a minimum of 0.50. */
    private static double fee(double amount) { return round(Math.max(0.5, amount * 0.01)); }

    private static double round(double value) { return Math.round(value * 100) / 100.0; }

    private static String money(double value) { return String.format(Locale.US, "%.2f", value); }

    private static double dbl(String value) { return value == null ? 0 : Double.parseDouble(value); }

    private static boolean empty(String value) { return value == null || value.isEmpty(); }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static Date plusMinutes(int minutes) { return new Date(System.currentTimeMillis() + minutes * 60000L); }

    private static String format(String pattern, Date date) { return new SimpleDateFormat(pattern, Locale.US).format(date); }

    private static Date parse(String day) {
        try {
            return new SimpleDateFormat(DATE, Locale.US).parse(day);
        } catch (Exception e) {
            throw new Reply(map("return", map("errorCode", 400, "errorMessage", "E400-Wrong date: " + day)));
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            try {
                q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
