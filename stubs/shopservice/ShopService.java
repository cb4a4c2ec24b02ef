/*
 * Stand-in for the shop's SOAP web service, which can't be had here. A plain JDK HTTP server
 * answers at /shop the SOAP 1.1 requests that the app's envelopes send, computing each reply from
 * the request and an in-memory state seeded from shop-data.txt. /gateway stands for the card
 * payment page: it takes no payments. Run alone with main() on PORT (the port of wsdl_url), or
 * from a test with start() and reset().
 */
package shopservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses each posted envelope namespace-aware, takes the first element child of the Body as the
 * operation and that element's child elements' trimmed text as parameters, then answers under the
 * class lock from the static state, which reset() replaces with freshly loaded seed data. Users,
 * baskets, orders, accounts and join requests live only in memory, so a reset or a restart loses
 * them. Replies are built by el() and fields(), which drop empty values. Any exception while
 * parsing or answering becomes a SOAP Client fault with status 500. New users, accounts and orders
 * get the size of their collection plus one as id.
 */
public class ShopService {

	public static final int PORT = 8642;

	private static final Pattern PAIR = Pattern.compile("\\((\\d+),(-?[0-9.]+)\\)");

	private static HttpServer server;
	private static ShopService state;

	private final Map<String, String> settings = new HashMap<>();
	private final Map<Integer, String[]> regions = new TreeMap<>();
	private final Map<Integer, String[]> types = new TreeMap<>();
	private final Map<Integer, String[]> varieties = new TreeMap<>();
	private final Map<Integer, String[]> estates = new TreeMap<>();
	private final Map<Integer, String[]> wines = new TreeMap<>();
	private final Map<Integer, User> users = new TreeMap<>();
	private final List<Account> accounts = new ArrayList<>();
	private final Map<Long, Basket> baskets = new HashMap<>();
	private final List<Order> orders = new ArrayList<>();
	private final Map<Integer, Set<Integer>> joinRequests = new HashMap<>();
	private long nextBasketId = 5001;

	static class User {
		int id;
		Map<String, String> fields = new HashMap<>();
	}

	static class Account {
		int id, userId, group, global;
		String cardNumber;
		double balance;
	}

	static class Basket {
		long id;
		int userId;
		Map<Integer, Integer> lines = new LinkedHashMap<>();
		Map<Integer, Double> redemptions = new HashMap<>();
		boolean paid;
	}

	static class Order {
		int id, userId;
		String method, transactionCode, date;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Shop service stand-in on http://localhost:" + PORT + "/shop");
	}

	/** Starts the server once per process; later calls leave it running. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			reset();
			server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
			server.createContext("/shop", ShopService::handleSoap);
			server.createContext("/gateway", ShopService::handleGateway);
			server.start();
		}
	}

	/** Stops the server, as when the service is down. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Puts the state back to the seed data. */
	public static synchronized void reset() throws IOException {
		state = new ShopService();
		state.load();
	}

	private void load() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				ShopService.class.getResourceAsStream("shop-data.txt"), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
				case "setting": settings.put(f[1], f[2]); break;
				case "region": regions.put(num(f[1]), f); break;
				case "type": types.put(num(f[1]), f); break;
				case "variety": varieties.put(num(f[1]), f); break;
				case "estate": estates.put(num(f[1]), f); break;
				case "wine": wines.put(num(f[1]), f); break;
				case "user": {
					User u = new User();
					u.id = num(f[1]);
					String[] names = {"emailAddress", "password", "firstName", "lastName", "regionId", "cellphone",
							"birthday", "idNumber", "deliveryUnit", "deliveryStreet", "deliverySuburb", "deliveryCity", "deliveryCode"};
					for (int i = 0; i < names.length; i++) {
						u.fields.put(names[i], f[i + 2]);
					}
					users.put(u.id, u);
					break;
				}
				case "account": {
					Account a = new Account();
					a.id = num(f[1]);
					a.userId = num(f[2]);
					a.group = num(f[3]);
					a.cardNumber = f[4];
					a.balance = Double.parseDouble(f[5]);
					a.global = num(f[6]);
					accounts.add(a);
					break;
				}
				default: throw new IOException("Unknown record: " + line);
			}
		}
	}

	private static void handleSoap(HttpExchange exchange) throws IOException {
		int status = 200;
		String reply;
		try {
			Element op = operation(exchange);
			Map<String, String> p = new HashMap<>();
			for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					p.put(n.getLocalName(), n.getTextContent().trim());
				}
			}
			String body;
			synchronized (ShopService.class) {
				body = state.answer(op.getLocalName(), p);
			}
			reply = envelope("<" + op.getLocalName() + "Response>" + body + "</" + op.getLocalName() + "Response>");
		} catch (Exception e) {
			status = 500;
			reply = envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + esc(String.valueOf(e.getMessage()))
					+ "</faultstring></soapenv:Fault>");
		}
		send(exchange, status, "text/xml; charset=utf-8", reply);
	}

	private static void handleGateway(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		send(exchange, 200, "text/html; charset=utf-8",
				"<html><head><title>PAYMENT NOT TAKEN</title></head><body>This test gateway takes no card payments.</body></html>");
	}

	private static Element operation(HttpExchange exchange) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element root = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
		Element body = (Element) root.getElementsByTagNameNS("*", "Body").item(0);
		for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				// Like the shop's service, it knows an operation only by its qualified name.
				if (n.getNamespaceURI() == null) {
					throw new IllegalArgumentException("Unknown operation " + n.getLocalName());
				}
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("Empty SOAP body");
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String answer(String op, Map<String, String> p) {
		switch (op) {
			case "getGeneralLists": return generalLists();
			case "getWineMerchants": return merchants(num(p.get("regionId")), false);
			case "getWineClubMerchants": return merchants(num(p.get("regionId")), true);
			case "getWines": return wines(p);
			case "createBasket": return createBasket(num(p.get("userId")), p.get("basketItems"));
			case "getBasketSummaryV2": return summary(p);
			case "getAccounts": return accountsOf(num(p.get("userId")));
			case "payBasket": return result(payBasket(Long.parseLong(p.get("basketId")), p.get("paymentMethod")));
			case "getOrderList": return orderList(num(p.get("userId")), num(p.get("orderCount")));
			case "getUserDetail": return userDetail(p.get("emailAddress"), p.get("password"));
			case "requestPasswordReset": return result(userByEmail(p.get("emailAddress")) != null ? "SUCCESS" : "INVALID_EMAIL_ADDRESS");
			case "createUser": return createUser(p);
			case "updateUser": return result(updateUser(p));
			case "updatePassword": return result(updatePassword(num(p.get("userId")), p.get("newPassword")));
			case "getJoinRequests": return joinRequestsOf(num(p.get("userId")));
			case "joinMerchantGroup": return result(join(num(p.get("userId")), num(p.get("merchantGroupId"))));
			default: throw new IllegalArgumentException("Unknown operation " + op);
		}
	}

	private String generalLists() {
		StringBuilder out = new StringBuilder();
		regions.values().forEach(r -> out.append(el("regions", "regionId", r[1], "name", r[2])));
		types.values().forEach(t -> out.append(el("productTypes", "productTypeId", t[1], "name", t[2])));
		varieties.values().forEach(v -> out.append(el("productVarieties", "productVarietyId", v[1], "productTypeId", v[2], "name", v[3])));
		return out.toString();
	}

	private String merchants(int regionId, boolean clubsOnly) {
		StringBuilder out = new StringBuilder();
		for (String[] e : estates.values()) {
			if (num(e[3]) == regionId && (!clubsOnly || e[5].equals("y"))) {
				out.append(el("merchant", "merchantId", e[1], "merchantGroupId", e[2], "regionId", e[3], "name", e[4],
						"clubRules", e[7], "isGlobalClub", e[6]));
			}
		}
		return out.toString();
	}

	private String wines(Map<String, String> p) {
		Set<String> regionIds = ids(p.get("regionIds")), merchantIds = ids(p.get("organizationIds")),
				varietyIds = ids(p.get("varietyIds")), typeIds = ids(p.get("typeIds")), categoryIds = ids(p.get("saleCategoryIds"));
		double min = p.containsKey("minPrice") ? Double.parseDouble(p.get("minPrice")) : 0;
		double max = p.containsKey("maxPrice") ? Double.parseDouble(p.get("maxPrice")) : Double.MAX_VALUE;
		StringBuilder out = new StringBuilder();
		for (String[] w : wines.values()) {
			String[] estate = estates.get(num(w[2]));
			double price = Double.parseDouble(w[4]);
			if (matches(regionIds, estate[3]) && matches(merchantIds, w[2]) && matches(varietyIds, w[7])
					&& matches(typeIds, w[6]) && matches(categoryIds, w[8]) && price >= min && price <= max) {
				out.append(el("product", "specialId", w[1], "productId", w[1], "name", w[3], "price", w[4], "vintage", w[5],
						"merchantId", w[2], "merchantName", estate[4], "merchantGroupId", estate[2], "winemaker", estate[4],
						"wineMaker", w[15], "typeId", w[6], "typeName", types.get(num(w[6]))[2], "varietyId", w[7],
						"varietyName", varieties.get(num(w[7]))[3], "categoryId", w[8], "retailQuantity", w[9], "alc", w[11],
						"RS", w[12], "TA", w[13], "blendComposition", w[14], "notes", w[16]));
			}
		}
		// As the app expects, no match is told by a single product without a name.
		return out.length() > 0 ? out.toString() : el("product", "productId", 0);
	}

	private String createBasket(int userId, String items) {
		List<String> invalid = new ArrayList<>();
		Basket basket = new Basket();
		basket.userId = userId;
		Matcher m = PAIR.matcher(items == null ? "" : items);
		while (m.find()) {
			int productId = num(m.group(1));
			if (wines.containsKey(productId)) {
				basket.lines.merge(productId, num(m.group(2)), Integer::sum);
			} else {
				invalid.add(m.group(1));
			}
		}
		String result = !users.containsKey(userId) ? "INVALID_USER_ID"
				: basket.lines.isEmpty() ? "INVALID_BASKETITEMS" : invalid.isEmpty() ? "SUCCESS" : "INVALID_PRODUCT_ID";
		if (result.equals("SUCCESS") || result.equals("INVALID_PRODUCT_ID")) {
			basket.id = nextBasketId++;
			baskets.put(basket.id, basket);
		}
		return el("createBasketReturn", "basketId", basket.id, "result", result, "invalidProductIds", String.join("|", invalid),
				"errorDetail", invalid.isEmpty() ? "" : "Unknown products: " + String.join(", ", invalid));
	}

	/**
	 * Prices are in rand. VAT and duty come from the delivery region; delivery costs the region's
	 * case rate for every started case of 6, half as much again when express, plus 1% of the
	 * products when insured. Redemptions are capped by the user's account balances and by the
	 * total. Each line earns its estate's cashback percentage.
	 */
	private String summary(Map<String, String> p) {
		Basket basket = baskets.get(Long.parseLong(p.get("basketId")));
		String[] region = regions.get(num(p.get("regionId")));
		if (basket == null || region == null) {
			return el("getBasketSummaryReturn", "result", basket == null ? "INVALID_BASKET_ID" : "INVALID_REGION_ID",
					"errorDetail", basket == null ? "Unknown basket " + p.get("basketId") : "Unknown region " + p.get("regionId"));
		}
		StringBuilder items = new StringBuilder();
		double products = 0, cashback = 0;
		int bottles = 0;
		for (Map.Entry<Integer, Integer> line : basket.lines.entrySet()) {
			String[] w = wines.get(line.getKey());
			double lineTotal = Double.parseDouble(w[4]) * line.getValue();
			double lineCashback = cashback(w, line.getValue());
			products += lineTotal;
			cashback += lineCashback;
			bottles += line.getValue();
			items.append(el("items", "productId", w[1], "price", w[4], "quantity", line.getValue(), "cashback", lineCashback));
		}
		double tax = round(products * Double.parseDouble(region[5]) / 100);
		double duties = round(products * Double.parseDouble(region[6]) / 100);
		double delivery = ((bottles + 5) / 6) * Double.parseDouble(region[7]);
		if (Boolean.parseBoolean(p.get("useExpressDelivery"))) {
			delivery *= 1.5;
		}
		if (Boolean.parseBoolean(p.get("includeDeliveryInsurance"))) {
			delivery += products / 100;
		}
		delivery = round(delivery);
		double total = products + tax + duties + delivery, redeemed = 0, globalRedeemed = 0;
		basket.redemptions.clear();
		Matcher m = PAIR.matcher(p.getOrDefault("redemptionValues", ""));
		while (m.find()) {
			Account account = account(basket.userId, num(m.group(1)));
			double amount = account == null ? 0 : round(Math.max(0, Math.min(Math.min(Double.parseDouble(m.group(2)), account.balance), total - redeemed)));
			if (amount > 0) {
				basket.redemptions.merge(account.group, amount, Double::sum);
				redeemed += amount;
				if (account.global == 1) {
					globalRedeemed += amount;
				}
			}
		}
		Account global = globalAccount(basket.userId);
		double grandTotal = round(total - redeemed);
		return "<getBasketSummaryReturn>" + items + fields("productTotal", round(products), "tax", tax,
				"includeTax", tax > 0, "duties", duties, "includeDuties", duties > 0, "deliveryCost", delivery,
				"redemptionTotal", round(redeemed), "globalRedemptionValue", globalRedeemed,
				"globalCashbackAvailable", global == null ? 0 : round(global.balance - globalRedeemed),
				"cashBackTotal", round(cashback), "grandTotal", grandTotal,
				"grandTotalRegionCurrency", round(grandTotal * Double.parseDouble(region[4])),
				"grandTotalEuro", round(grandTotal * Double.parseDouble(settings.get("euroPerRand"))), "currencyCode", region[3],
				"transactionCode", "TX" + basket.id, "result", "SUCCESS") + "</getBasketSummaryReturn>";
	}

	private String accountsOf(int userId) {
		StringBuilder out = new StringBuilder();
		for (Account a : accounts) {
			if (a.userId == userId) {
				out.append(el("account", "accountId", a.id, "cardId", a.id, "merchantGroupId", a.group, "statusId", 1,
						"cardNumber", a.cardNumber, "balance", round(a.balance), "capped", false, "membershipFee", 0,
						"isGlobalAccount", a.global));
			}
		}
		return out.toString();
	}

	/** Paying turns the basket into an order: redemptions leave the balances, cashback joins them. */
	private String payBasket(long basketId, String method) {
		Basket basket = baskets.get(basketId);
		if (basket == null) {
			return "INVALID_BASKET_ID";
		}
		if (basket.paid) {
			return "ORDER_ALREADY_CONFIRMED";
		}
		if (!Arrays.asList("EFT", "CC", "PAYPAL").contains(method)) {
			return "INVALID_PARAMETER_PAYMENTTYPE";
		}
		for (Map.Entry<Integer, Double> r : basket.redemptions.entrySet()) {
			Account a = account(basket.userId, r.getKey());
			a.balance -= Math.min(a.balance, r.getValue());
		}
		for (Map.Entry<Integer, Integer> line : basket.lines.entrySet()) {
			String[] w = wines.get(line.getKey());
			Account a = account(basket.userId, num(estates.get(num(w[2]))[2]));
			a = (a != null) ? a : globalAccount(basket.userId);
			if (a != null) {
				a.balance += cashback(w, line.getValue());
			}
		}
		basket.paid = true;
		Order order = new Order();
		order.id = orders.size() + 1;
		order.userId = basket.userId;
		order.method = method;
		order.transactionCode = "TX" + basket.id;
		order.date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		orders.add(order);
		return "SUCCESS";
	}

	private String orderList(int userId, int count) {
		StringBuilder out = new StringBuilder();
		for (int i = orders.size() - 1; i >= 0 && count > 0; i--) {
			Order o = orders.get(i);
			if (o.userId == userId) {
				count--;
				out.append(el("orders", "orderId", o.id, "statusId", 1, "statusName", "Confirmed", "validFrom", o.date,
						"paymentMethodId", o.method.equals("EFT") ? 1 : o.method.equals("CC") ? 2 : 3,
						"paymentMethodName", o.method.equals("EFT") ? "EFT" : o.method.equals("CC") ? "Credit card" : "PayPal",
						"invoiceNumber", "INV" + o.id, "transactionCode", o.transactionCode, "waybillNo", "WB" + o.id,
						"trackingUrl", "https://track.shop.example/WB" + o.id));
			}
		}
		// As the app expects, no orders are told by a single order without an invoice.
		return out.length() > 0 ? out.toString() : el("orders", "orderId", 0);
	}

	private String userDetail(String email, String password) {
		User u = userByEmail(email);
		if (u == null || !u.fields.get("password").equals(password)) {
			return el("user", "userId", 0);
		}
		List<Object> kv = new ArrayList<>(Arrays.asList("userId", u.id));
		for (String f : new String[] {"firstName", "lastName", "emailAddress", "cellphone", "birthday", "regionId", "idNumber"}) {
			kv.add(f);
			kv.add(u.fields.get(f));
		}
		for (String kind : new String[] {"home", "delivery"}) {
			for (String part : new String[] {"Unit", "Street", "Suburb", "City", "Code"}) {
				kv.add(kind + "Address" + part);
				kv.add(u.fields.get(kind + part));
			}
		}
		return el("user", kv.toArray());
	}

	private String createUser(Map<String, String> p) {
		User u = userByEmail(p.get("emailAddress"));
		String result = "SUCCESS";
		if (u != null) {
			result = u.fields.get("password").equals(p.get("password")) ? "SUCCESS" : "INVALID_EMAIL_AND_PASSWORD";
		} else if (!regions.containsKey(num(p.get("regionId")))) {
			result = "INVALID_REGION_ID";
		} else {
			u = new User();
			u.id = users.size() + 1;
			u.fields.putAll(p);
			users.put(u.id, u);
			Account global = new Account();
			global.id = accounts.size() + 1;
			global.userId = u.id;
			global.group = num(settings.get("globalGroup"));
			global.cardNumber = String.format("600900%07d", global.id);
			global.global = 1;
			accounts.add(global);
		}
		return el("createUserReturn", "userId", result.equals("SUCCESS") ? u.id : 0, "result", result);
	}

	private String updateUser(Map<String, String> p) {
		User u = users.get(num(p.get("userId")));
		if (u == null) {
			return "INVALID_USER_ID";
		}
		p.remove("userId");
		u.fields.putAll(p);
		return "SUCCESS";
	}

	private String updatePassword(int userId, String password) {
		User u = users.get(userId);
		if (u == null) {
			return "INVALID_USER_ID";
		}
		u.fields.put("password", password);
		return "SUCCESS";
	}

	private String joinRequestsOf(int userId) {
		StringBuilder out = new StringBuilder();
		for (int group : joinRequests.getOrDefault(userId, new HashSet<>())) {
			out.append(el("joinRequests", "merchantGroupId", group));
		}
		return out.toString();
	}

	private String join(int userId, int group) {
		if (!users.containsKey(userId)) {
			return "INVALID_USER_ID";
		}
		for (String[] e : estates.values()) {
			if (num(e[2]) == group && e[5].equals("y")) {
				joinRequests.computeIfAbsent(userId, k -> new HashSet<>()).add(group);
				return "SUCCESS";
			}
		}
		return "INVALID_MERCHANT_GROUP";
	}

	private User userByEmail(String email) {
		for (User u : users.values()) {
			if (u.fields.get("emailAddress").equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	private Account account(int userId, int group) {
		for (Account a : accounts) {
			if (a.userId == userId && a.group == group) {
				return a;
			}
		}
		return null;
	}

	/** A line earns its wine's cashback percentage of its price. */
	private static double cashback(String[] wine, int bottles) {
		return round(Double.parseDouble(wine[4]) * bottles * Double.parseDouble(wine[10]) / 100);
	}

	private Account globalAccount(int userId) {
		for (Account a : accounts) {
			if (a.userId == userId && a.global == 1) {
				return a;
			}
		}
		return null;
	}

	private static String result(String result) {
		return el("basicResultReturn", "result", result);
	}

	/** An empty id filter matches everything. */
	private static Set<String> ids(String pipeSeparated) {
		Set<String> ids = new HashSet<>();
		for (String id : (pipeSeparated == null ? "" : pipeSeparated).split("\\|")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	private static boolean matches(Set<String> ids, String id) {
		return ids.isEmpty() || ids.contains(id);
	}

	/** Builds an element from name/value pairs. Empty values are left out, so the app keeps its defaults. */
	private static String el(String name, Object... pairs) {
		return "<" + name + ">" + fields(pairs) + "</" + name + ">";
	}

	private static String fields(Object... pairs) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			String value = (pairs[i + 1] == null) ? "" : String.valueOf(pairs[i + 1]);
			if (!value.isEmpty()) {
				out.append("<").append(pairs[i]).append(">").append(esc(value)).append("</").append(pairs[i]).append(">");
			}
		}
		return out.toString();
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static int num(String text) {
		return (text == null || text.isEmpty()) ? 0 : Integer.parseInt(text.trim());
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}
}
