// Stands in for the app's backend server: its endpoints, working on the stored rows.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import stubserver.Company.Row;
import stubserver.Company.Table;

class Api {

	interface Handler {
		JsonElement handle(Req r) throws Refusal;
	}

	/** A call's fields and files, and the member it comes from. */
	static class Req {
		String path;
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, Part> files = new HashMap<String, Part>();
		String uid;
		Company company;

		String p(String key) {
			return params.get(key);
		}

		/** A JSON object sent in a form field; empty when the field is absent. */
		JsonObject json(String key) {
			String s = params.get(key);
			return s == null || s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
		}
	}

	static class Part {
		String filename;
		byte[] bytes;
	}

	/** A refusal in the envelope: retCode 0 with this error id. */
	static class Refusal extends Exception {
		final String id;

		Refusal(String id, String message) {
			super(message);
			this.id = id;
		}
	}

	private static final String[] WEEK = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};

	private final StubServer mServer;
	private final Map<String, Handler> mHandlers = new HashMap<String, Handler>();

	Api(StubServer server) {
		mServer = server;
		// sync calls
		sync("businesscard/sync", "bizcard");
		sync("v11/business/syncData", "biz");
		sync("v11/customer/sync", "customer");
		sync("businessTask/syncData", "task");
		sync("workDaily/sync", "report");
		sync("workPlan/sync", "plan");
		sync("v11/remark/syncData", "remark");
		sync("v11/callrecord/syncData", "callrecord");
		sync("checkIn/syncData", "checkin");
		sync("dailyComment/sync", "comment");
		sync("workdoc/syncData", "document");
		sync("traindoc/syncData", "traindoc");
		sync("businessrecord/syncData", "followrecord");
		sync("product/syncData", "product");
		mHandlers.put("resourcePoolog/syncData", r -> {
			JsonObject o = sync(r, "opportunity");
			for (JsonElement e : o.getAsJsonArray("uploadInsert")) {
				poolog(r, str(e.getAsJsonObject(), "id"), 1);
			}
			return o;
		});
		mHandlers.put("bizstate/syncData", r -> rows(r.company.table("bizstate").live()));
		mHandlers.put("dict/sync", r -> {
			JsonObject o = new JsonObject();
			for (int type = 4; type < 9; type++) {
				o.add(String.valueOf(type), new JsonArray());
			}
			for (Row row : r.company.table("dict").live()) {
				o.getAsJsonArray(str(row.data, "type")).add(row.data.deepCopy());
			}
			return o;
		});
		mHandlers.put("form/getfieldform", r -> {
			JsonObject data = r.json("data");
			apply(r, "custform", data);
			return fieldForm(r.company.table("custform"), time(data, "lastSyncTime"));
		});
		mHandlers.put("business/form/sync", r -> fieldForm(r.company.table("bizform"), time(r.json("data"), "syncTime")));
		mHandlers.put("form/getForm", this::formZip);
		mHandlers.put("team/sync/permission", this::team);
		mHandlers.put("customer/uploadAvatarFile", r -> uploadZip(r, "avatarZipFile", "avatar", "avatarurl", "customer", "opportunity"));
		mHandlers.put("businesscard/uploadCardFile", r -> uploadZip(r, "cardZipFile", "card", "cardUrl", "bizcard"));

		// direct calls
		mHandlers.put("user/getUploadToken", r -> new JsonPrimitive(mServer.newUploadToken()));
		mHandlers.put("company/checklogo", r -> {
			if (r.company.logo == null) {
				return new JsonPrimitive("");
			}
			JsonObject o = new JsonObject();
			o.addProperty("logoUrl", r.company.logo);
			return o;
		});
		mHandlers.put("user/saveChannelNo", r -> {
			r.company.member(r.uid).addProperty("channelNo", r.p("channelNo"));
			return new JsonPrimitive(r.uid);
		});
		mHandlers.put("v11/user/regMsg", r -> {
			r.company.member(r.uid).addProperty("registrationId", str(r.json("data"), "registrationId"));
			return new JsonPrimitive(r.uid);
		});
		mHandlers.put("v11/business/queryTeamFunnel", this::teamFunnel);
		mHandlers.put("v11/callrecord/getCallReport", this::callReport);
		mHandlers.put("business/getBusinessByUid", this::bizsOfMember);
		mHandlers.put("businessrecord/getRecordByBusinessId", r -> rows(where(r.company.table("followrecord"), "businessId", r.p("businessId"))));
		mHandlers.put("businessrecord/save", r -> save(r, "followrecord", r.json("data")));
		mHandlers.put("v11/business/save", r -> save(r, "biz", r.json("data")));
		mHandlers.put("v11/business/update", r -> save(r, "biz", r.json("data")));
		mHandlers.put("v11/business/assgin", r -> {
			// the business's customers go to its new owner
			JsonObject biz = r.json("data");
			for (String cid : String.valueOf(str(biz, "cids")).split(",")) {
				if (r.company.table("customer").rows.containsKey(cid)) {
					JsonObject change = new JsonObject();
					change.addProperty("id", cid);
					change.add("uid", biz.get("uid"));
					put(r, "customer", change);
				}
			}
			return save(r, "biz", biz);
		});
		mHandlers.put("business/delete", r -> {
			for (Row task : where(r.company.table("task"), "businessId", r.p("id"))) {
				remove(r.company.table("task"), str(task.data, "id"));
			}
			return delete(r, "biz");
		});
		mHandlers.put("v11/remark/save", r -> save(r, "remark", r.json("data")));
		mHandlers.put("v11/remark/update", r -> save(r, "remark", r.json("data")));
		mHandlers.put("v11/remark/delete", r -> delete(r, "remark"));
		mHandlers.put("v11/remark/getRearkList", r -> rows(where(r.company.table("remark"), "businessId", r.p("businessId"))));
		mHandlers.put("businessTask/save", r -> save(r, "task", r.json("data")));
		mHandlers.put("businessTask/update", r -> save(r, "task", r.json("data")));
		mHandlers.put("businessTask/delete", r -> delete(r, "task"));
		mHandlers.put("businessTask/getTaskList", r -> {
			List<Row> list = where(r.company.table("task"), "businessId", r.p("businessId"));
			list.removeIf(row -> "1".equals(str(row.data, "isdel")));
			return rows(list);
		});
		mHandlers.put("checkIn/save", r -> save(r, "checkin", r.json("data")));
		mHandlers.put("v11/customer/delete", r -> delete(r, "customer"));
		mHandlers.put("v11/customer/checkCustomer", this::checkCustomer);
		mHandlers.put("v11/customer/insert", this::saveCustomer);
		mHandlers.put("v11/customer/update", this::saveCustomer);
		mHandlers.put("v11/customer/selectByUid", r -> {
			JsonArray a = new JsonArray();
			for (Row row : owned(r.company.table("customer"), r.p("selectUid"))) {
				a.add(camelTimes(row.data));
			}
			return a;
		});
		mHandlers.put("dailyComment/insert", r -> save(r, "comment", r.json("data")));
		mHandlers.put("dailyComment/update", r -> save(r, "comment", r.json("data")));
		mHandlers.put("v11/callrecord/save", r -> save(r, "callrecord", r.json("data")));
		mHandlers.put("resourcePool/select", r -> {
			List<Row> list = r.company.table("opportunity").live();
			list.removeIf(row -> "2".equals(str(row.data, "type")));
			return rows(list);
		});
		mHandlers.put("resourcePool/getResPoolDetail", this::resPoolDetail);
		mHandlers.put("resourcePool/getResource", this::getResource);
		mHandlers.put("resourcePool/regress", this::regress);
		mHandlers.put("businesscard/analyzeCard", this::analyzeCard);
		mHandlers.put("businesscard/save", r -> save(r, "bizcard", r.json("data")));
		mHandlers.put("businesscard/update", r -> save(r, "bizcard", r.json("data")));
		mHandlers.put("businesscard/delete", r -> delete(r, "bizcard"));

		// calls of classes the first commit lacks (see the app side's choice of names)
		mHandlers.put("version/checkVersion", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("hasNew", older(r.p("version"), mServer.latestVersion));
			o.addProperty("updateUrl", mServer.updateUrl);
			o.addProperty("content", mServer.updateContent);
			return o;
		});
		mHandlers.put("company/getPostionSwitch", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("postionSwitch", r.company.positionSwitch);
			return o;
		});
		mHandlers.put("product/getProductsByBizId", this::productsOfBiz);
		mHandlers.put("workShare/list", r -> page(r, r.company.table("workshare"), "createTime"));
		mHandlers.put("workShare/save", r -> save(r, "workshare", r.json("data")));
		mHandlers.put("workShare/comment", this::shareComment);
		mHandlers.put("workDaily/list", this::workDailyList);
		mHandlers.put("approve/save", this::saveApprove);
		mHandlers.put("approve/list", r -> {
			// type 0: what the caller sent; 1: what waits for the caller's decision
			List<Row> list = r.company.table("approve").live();
			list.removeIf(row -> "0".equals(r.p("type")) ? !r.uid.equals(row.owner) : !waitsFor(row, r.uid));
			list.sort((a, b) -> Long.compare(b.created, a.created));
			for (Row row : list) {
				// the sender has now seen the decisions: they leave the office dot
				if ("0".equals(r.p("type")) && num(row.data, "status") > 2) {
					row.data.addProperty("seen", true);
				}
			}
			JsonObject o = new JsonObject();
			o.add("datas", rows(list));
			return o;
		});
		mHandlers.put("approve/operate", this::operateApprove);
		mHandlers.put("pushMessage/hasNew", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("hasNew", messagesAfter(r, Long.parseLong(r.p("time"))).size() > 0);
			return o;
		});
		mHandlers.put("pushMessage/list", r -> messagesAfter(r, Long.parseLong(r.p("time"))));
		mHandlers.put("office/newCount", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("workShare", byOthersAfter(r, "workshare", r.p("workShareTime"), false));
			o.addProperty("workPlan", byOthersAfter(r, "plan", r.p("workPlanTime"), false));
			o.addProperty("workDaily", byOthersAfter(r, "report", r.p("workDailyTime"), true));
			o.addProperty("workDoc", byOthersAfter(r, "document", r.p("workDocTime"), false));
			int decided = 0;
			int waiting = 0;
			for (Row row : r.company.table("approve").live()) {
				decided += r.uid.equals(row.owner) && num(row.data, "status") > 2 && !row.data.get("seen").getAsBoolean() ? 1 : 0;
				waiting += waitsFor(row, r.uid) ? 1 : 0;
			}
			o.addProperty("approve", decided);
			o.addProperty("needApprove", waiting);
			return o;
		});
	}

	Handler handler(String path) {
		return mHandlers.get(path);
	}

	// ---- sync ----

	private void sync(String path, String table) {
		mHandlers.put(path, r -> sync(r, table));
	}

	/**
	 * Applies the insert, update and delete lists, then answers what changed for this member since
	 * lastSyncTime (everything when absent), leaving out the rows this call sent.
	 */
	JsonObject sync(Req r, String tableName) {
		JsonObject data = r.json("data");
		Table t = r.company.table(tableName);
		Long last = time(data, "lastSyncTime");
		JsonObject o = apply(r, tableName, data);
		Set<String> sent = new HashSet<String>();
		for (String list : new String[]{"uploadInsert", "uploadUpdate", "deleted"}) {
			for (JsonElement e : o.getAsJsonArray(list)) {
				sent.add(e.isJsonObject() ? str(e.getAsJsonObject(), "id") : e.getAsString());
			}
		}
		o.remove("deleted");
		Set<String> synced = new HashSet<String>();
		for (JsonElement e : array(data, "syncedList")) {
			synced.add(e.getAsString());
		}
		JsonArray inserts = new JsonArray();
		JsonArray updates = new JsonArray();
		JsonArray deletes = new JsonArray();
		for (Map.Entry<String, Row> entry : t.rows.entrySet()) {
			String id = entry.getKey();
			Row row = entry.getValue();
			if (sent.contains(id) || !visible(r.company, t, row, r.uid) || last != null && row.stamp <= last
					|| t.weekKey != null && !thisWeek(num(row.data, t.weekKey))) {
				continue;
			}
			if (row.deleted) {
				if (last != null || synced.contains(id)) {
					deletes.add(id);
				}
			} else if (synced.contains(id) || last != null && row.created <= last) {
				updates.add(downloaded(tableName, row));
			} else {
				inserts.add(downloaded(tableName, row));
			}
		}
		o.add("downloadInsert", inserts);
		o.add("downloadUpdate", updates);
		o.add("downloadDelete", deletes);
		o.addProperty("sycnTime", mServer.tick());
		return o;
	}

	/** Applies insertList, updateList and deleteList; answers uploadInsert, uploadUpdate and deleted. */
	private JsonObject apply(Req r, String table, JsonObject data) {
		JsonArray inserted = new JsonArray();
		JsonArray updated = new JsonArray();
		JsonArray deleted = new JsonArray();
		for (JsonElement e : array(data, "insertList")) {
			inserted.add(idOf(put(r, table, e.getAsJsonObject())));
		}
		for (JsonElement e : array(data, "updateList")) {
			updated.add(idOf(put(r, table, e.getAsJsonObject())));
		}
		for (JsonElement e : array(data, "deleteList")) {
			remove(r.company.table(table), e.getAsString());
			deleted.add(e.getAsString());
		}
		JsonObject o = new JsonObject();
		o.add("uploadInsert", inserted);
		o.add("uploadUpdate", updated);
		o.add("deleted", deleted);
		return o;
	}

	private boolean visible(Company c, Table t, Row row, String uid) {
		if (t.shared || uid.equals(row.owner)) {
			return true;
		}
		for (String key : t.ownerKeys) {
			if (uid.equals(str(row.data, key))) {
				return true;
			}
		}
		if (t.refKey != null) {
			Row ref = c.table(t.refTable).rows.get(String.valueOf(str(row.data, t.refKey)));
			return ref != null && uid.equals(ref.owner);
		}
		return t.byPermission && covers(c, uid, row.owner);
	}

	/** Whether uid's data permission names the owner or the owner's own department, as the app reads it. */
	private boolean covers(Company c, String uid, String owner) {
		JsonObject permission = c.member(uid).getAsJsonObject("dataPermission");
		JsonObject member = c.member(owner);
		return member != null && (permission.getAsJsonArray("userIds").contains(new JsonPrimitive(owner))
				|| permission.getAsJsonArray("dept").contains(member.get("officeId")));
	}

	// ---- storing ----

	/** Stores a row (new or merged into the stored one); its owner is its uid, else the caller. */
	Row put(Req r, String tableName, JsonObject in) {
		Table t = r.company.table(tableName);
		JsonObject d = new JsonObject();
		for (Map.Entry<String, JsonElement> e : in.entrySet()) {
			String key = t.aliases.containsKey(e.getKey()) ? t.aliases.get(e.getKey()) : e.getKey();
			d.add(key, e.getValue());
		}
		if (d.has("fieldItems")) {
			d.add("fieldItems", fieldItems(d.get("fieldItems")));
		}
		String id = str(d, t.idKey);
		if (id == null || id.isEmpty()) {
			id = newId();
			d.addProperty(t.idKey, id);
		}
		if (!d.has("companyId") || d.get("companyId").isJsonNull()) {
			d.addProperty("companyId", r.company.id);
		}
		long now = mServer.tick();
		Row row = t.rows.get(id);
		if (row == null) {
			row = new Row();
			row.data = d;
			row.created = now;
			String owner = str(d, "uid");
			row.owner = owner == null || owner.isEmpty() ? r.uid : owner;
			t.rows.put(id, row);
		} else {
			for (Map.Entry<String, JsonElement> e : d.entrySet()) {
				row.data.add(e.getKey(), e.getValue());
			}
			String owner = str(d, "uid");
			if (owner != null && !owner.isEmpty()) {
				row.owner = owner;
			}
			row.deleted = false;
		}
		row.stamp = now;
		return row;
	}

	private void remove(Table t, String id) {
		Row row = t.rows.get(id);
		if (row != null) {
			row.deleted = true;
			row.stamp = mServer.tick();
		}
	}

	private JsonObject save(Req r, String table, JsonObject data) {
		return idOf(put(r, table, data));
	}

	private JsonObject delete(Req r, String table) {
		remove(r.company.table(table), r.p("id"));
		JsonObject o = new JsonObject();
		o.addProperty("id", r.p("id"));
		return o;
	}

	/** Fields sent as text (the sync map) are kept as the JSON array they hold. */
	private static JsonElement fieldItems(JsonElement e) {
		if (e.isJsonArray()) {
			return e;
		}
		String s = e.isJsonNull() ? "" : e.getAsString().trim();
		return s.startsWith("[") ? JsonParser.parseString(s) : new JsonArray();
	}

	// ---- forms and team ----

	/** The whole field list when anything changed since the given time, else an empty one. */
	private JsonObject fieldForm(Table t, Long since) {
		boolean changed = since == null;
		for (Row row : t.rows.values()) {
			changed |= since != null && row.stamp > since;
		}
		JsonObject o = new JsonObject();
		o.add("fieldForm", changed ? rows(t.live()) : new JsonArray());
		o.addProperty("lastSyncTime", mServer.tick());
		return o;
	}

	/** The customer form as a zip file (form.json), keyed by its last change. */
	private JsonElement formZip(Req r) {
		Table t = r.company.table("custform");
		long version = 0;
		for (Row row : t.rows.values()) {
			version = Math.max(version, row.stamp);
		}
		String key = "form_" + r.company.id + "_" + version;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("form.json"));
			zip.write(rows(t.live()).toString().getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		mServer.putFile(key + ".zip", bytes.toByteArray());
		JsonObject o = new JsonObject();
		o.addProperty("key", key);
		o.addProperty("path", "files/" + key + ".zip");
		return o;
	}

	/** Departments and members (whole lists, when changed since lastSyncTime) and the caller's permissions. */
	private JsonElement team(Req r) {
		Company c = r.company;
		Long last = time(r.json("data"), "lastSyncTime");
		boolean changed = last == null || c.mTeamStamp > last;
		JsonArray members = new JsonArray();
		if (changed) {
			for (JsonObject m : c.mMembers.values()) {
				members.add(Company.publicMember(m));
			}
		}
		JsonObject me = c.member(r.uid);
		JsonObject load = new JsonObject();
		load.add("deptList", changed ? Company.copy(c.mDepts) : new JsonArray());
		load.add("teamUserList", members);
		load.add("funcPermissionList", me.get("funcPermissions").deepCopy());
		load.add("dataPermissionList", me.get("dataPermission").deepCopy());
		JsonObject o = new JsonObject();
		o.add("downloadInsert", load);
		o.addProperty("sycnTime", mServer.tick());
		return o;
	}

	// ---- files ----

	/** A zip of pictures named by row id: each is stored and set on the row in the first table that has it. */
	private JsonElement uploadZip(Req r, String field, String prefix, String urlKey, String... tables) throws Refusal {
		Part part = r.files.get(field);
		if (part == null) {
			throw new Refusal("file.is.empty", "没有上传文件");
		}
		JsonArray answer = new JsonArray();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(part.bytes))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				if (entry.isDirectory()) {
					continue;
				}
				String name = entry.getName().substring(entry.getName().lastIndexOf('/') + 1);
				String id = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
				String key = mServer.saveFile(prefix, name, StubServer.readAll(zip));
				for (String table : tables) {
					Row row = r.company.table(table).rows.get(id);
					if (row != null) {
						JsonObject change = new JsonObject();
						change.addProperty(r.company.table(table).idKey, id);
						change.addProperty(urlKey, key);
						put(r, table, change);
						break;
					}
				}
				JsonObject o = new JsonObject();
				o.addProperty("id", id);
				o.addProperty("avatarPicUrl", key);
				answer.add(o);
			}
		} catch (IOException e) {
			throw new Refusal("file.is.broken", "文件无法解压");
		}
		return answer;
	}

	private JsonElement saveCustomer(Req r) {
		JsonObject data = r.json("customer");
		if (!data.has("uid") && !r.company.table("customer").rows.containsKey(str(data, "id"))) {
			data.addProperty("uid", r.uid);
		}
		Part avatar = r.files.get("avatarFile");
		if (avatar != null) {
			data.addProperty("avatarurl", mServer.saveFile("avatar", avatar.filename, avatar.bytes));
		}
		Row row = put(r, "customer", data);
		JsonObject o = idOf(row);
		String url = str(row.data, "avatarurl");
		o.addProperty("avatarPicUrl", url == null ? "" : url);
		return o;
	}

	/** Card recognition is not available here: the picture is kept and answered as not recognised. */
	private JsonElement analyzeCard(Req r) throws Refusal {
		if (r.files.isEmpty()) {
			throw new Refusal("file.is.empty", "没有上传名片图片");
		}
		Part part = r.files.values().iterator().next();
		JsonObject o = new JsonObject();
		o.addProperty("recognitionStatus", 0);
		o.addProperty("cardPic", mServer.saveFile("card", part.filename, part.bytes));
		return o;
	}

	// ---- reports ----

	/** Per sales state: number of businesses and their money total, for the chosen members (all when none). */
	private JsonElement teamFunnel(Req r) {
		Set<String> uids = uids(r);
		JsonArray a = new JsonArray();
		for (Row state : r.company.table("bizstate").live()) {
			String code = str(state.data, "code");
			int num = 0;
			BigDecimal total = BigDecimal.ZERO;
			for (Row biz : r.company.table("biz").live()) {
				if ((uids == null || uids.contains(biz.owner)) && code.equals(str(biz.data, "bizstateId"))) {
					num++;
					String money = str(biz.data, "bizMoney");
					total = total.add(money == null || money.isEmpty() ? BigDecimal.ZERO : new BigDecimal(money));
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("code", Integer.parseInt(code));
			o.addProperty("name", str(state.data, "name"));
			o.addProperty("num", num);
			o.addProperty("total", total.stripTrailingZeros().toPlainString());
			a.add(o);
		}
		return a;
	}

	/** This week's calls and check-ins per weekday, for the caller (type 0) or the chosen members. */
	private JsonElement callReport(Req r) {
		Set<String> uids = uids(r);
		if (uids == null) {
			uids = new HashSet<String>(Arrays.asList(r.uid));
		}
		JsonArray a = new JsonArray();
		a.add(weekCounts(r.company.table("callrecord"), "createTime", "电话", uids));
		a.add(weekCounts(r.company.table("checkin"), "signTime", "拜访", uids));
		return a;
	}

	private JsonObject weekCounts(Table t, String timeKey, String typeName, Set<String> uids) {
		int[] counts = new int[7];
		for (Row row : t.live()) {
			long time = num(row.data, timeKey);
			if (uids.contains(row.owner) && thisWeek(time)) {
				counts[java.time.Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).getDayOfWeek().getValue() - 1]++;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("typeName", typeName);
		int total = 0;
		for (int i = 0; i < 7; i++) {
			o.addProperty(WEEK[i] + "Num", counts[i]);
			total += counts[i];
		}
		o.addProperty("totalCount", total);
		return o;
	}

	private static Set<String> uids(Req r) {
		JsonObject data = r.json("data");
		if (!data.has("selectedUids")) {
			return null;
		}
		Set<String> uids = new HashSet<String>();
		for (JsonElement e : data.getAsJsonArray("selectedUids")) {
			uids.add(e.getAsString());
		}
		return uids;
	}

	// ---- customers and resource pool ----

	/** Number of the company's other customers with the same mobile, or the same name and company. */
	private JsonElement checkCustomer(Req r) {
		JsonObject c = r.json("data");
		int count = 0;
		for (Row row : r.company.table("customer").live()) {
			if (same(row.data, c, "id")) {
				continue;
			}
			if (same(row.data, c, "mobilephone") || same(row.data, c, "chName") && same(row.data, c, "company")) {
				count++;
			}
		}
		return new JsonPrimitive(count);
	}

	private JsonElement resPoolDetail(Req r) {
		String resourceId = r.p("resourceId");
		JsonArray logs = new JsonArray();
		for (Row row : where(r.company.table("poolog"), "resourceId", resourceId)) {
			logs.add(row.data.deepCopy());
		}
		Row opp = r.company.table("opportunity").rows.get(resourceId);
		String customerId = opp == null ? null : str(opp.data, "customerId");
		JsonArray calls = new JsonArray();
		for (Row row : r.company.table("callrecord").live()) {
			String cid = str(row.data, "customerId");
			if (resourceId.equals(cid) || cid != null && cid.equals(customerId)) {
				calls.add(row.data.deepCopy());
			}
		}
		JsonObject o = new JsonObject();
		o.add("poologs", logs);
		o.add("callRecords", calls);
		return o;
	}

	/** Claims a pool entry: a new customer of the caller made from it. */
	private JsonElement getResource(Req r) throws Refusal {
		Row opp = r.company.table("opportunity").rows.get(r.p("resourceId"));
		if (opp == null || opp.deleted) {
			throw new Refusal("resource.not.exist", "该资源不存在");
		}
		if ("2".equals(str(opp.data, "type"))) {
			throw new Refusal("resource.is.taken", "该资源已被领取");
		}
		JsonObject c = new JsonObject();
		c.addProperty("uid", r.uid);
		String[] keys = {"userName", "chName", "englishName", "enName", "email", "email1", "company", "company",
				"department", "department", "job", "job", "mobile", "mobilephone", "companywebsite", "companywebsite",
				"companyaddress", "companyaddress"};
		for (int i = 0; i < keys.length; i += 2) {
			if (str(opp.data, keys[i]) != null) {
				c.addProperty(keys[i + 1], str(opp.data, keys[i]));
			}
		}
		c.addProperty("customerFrom", "资源池");
		c.addProperty("filingStatus", 0);
		long now = System.currentTimeMillis();
		c.addProperty("createtime", String.valueOf(now));
		c.addProperty("updatetime", String.valueOf(now));
		c.addProperty("synctime", String.valueOf(now));
		c.addProperty("regressTime", now + r.company.regressPeriod);
		Row customer = put(r, "customer", c);
		JsonObject change = new JsonObject();
		change.addProperty("id", r.p("resourceId"));
		change.addProperty("customerId", str(customer.data, "id"));
		change.addProperty("type", "2");
		change.addProperty("status", 1);
		change.addProperty("operTime", String.valueOf(now));
		put(r, "opportunity", change);
		poolog(r, r.p("resourceId"), 2);
		return camelTimes(customer.data);
	}

	/** Gives a claimed customer back to the pool. */
	private JsonElement regress(Req r) {
		String customerId = r.p("customerId");
		remove(r.company.table("customer"), customerId);
		for (Row opp : where(r.company.table("opportunity"), "customerId", customerId)) {
			JsonObject change = new JsonObject();
			change.addProperty("id", str(opp.data, "id"));
			change.addProperty("customerId", "");
			change.addProperty("type", "3");
			change.addProperty("status", 0);
			change.addProperty("operTime", String.valueOf(System.currentTimeMillis()));
			put(r, "opportunity", change);
			poolog(r, str(opp.data, "id"), 3);
		}
		return new JsonPrimitive(customerId);
	}

	/** A pool history entry: 1 put in, 2 claimed, 3 given back. */
	private void poolog(Req r, String resourceId, int type) {
		JsonObject log = new JsonObject();
		log.addProperty("resourceId", resourceId);
		log.addProperty("type", type);
		log.addProperty("operTime", System.currentTimeMillis());
		log.addProperty("uid", r.uid);
		put(r, "poolog", log);
	}

	// ---- office ----

	/** A page of 20 rows, newest first, of the chosen members (comma list; all when absent), of time's day if given. */
	private JsonElement page(Req r, Table t, String timeKey) {
		Set<String> uids = r.p("selectedUids") == null ? null : new HashSet<String>(Arrays.asList(r.p("selectedUids").split(",")));
		LocalDate day = r.p("time") == null ? null : date(Long.parseLong(r.p("time")));
		List<Row> list = t.live();
		list.removeIf(row -> uids != null && !uids.contains(row.owner) || day != null && !day.equals(date(num(row.data, timeKey))));
		list.sort((a, b) -> Long.compare(num(b.data, timeKey), num(a.data, timeKey)));
		int page = r.p("page") == null ? 1 : Integer.parseInt(r.p("page"));
		JsonObject o = new JsonObject();
		o.add("datas", rows(list.subList(Math.min(list.size(), (page - 1) * 20), Math.min(list.size(), page * 20))));
		return o;
	}

	/** A page of reports with their author's name and comments; with no member chosen, of those the data permission covers. */
	private JsonElement workDailyList(Req r) {
		if (r.p("selectedUids") == null) {
			Set<String> uids = new HashSet<String>();
			for (JsonObject m : r.company.mMembers.values()) {
				if (covers(r.company, r.uid, str(m, "id"))) {
					uids.add(str(m, "id"));
				}
			}
			r.params.put("selectedUids", String.join(",", uids));
		}
		JsonObject o = (JsonObject) page(r, r.company.table("report"), "createtime");
		for (JsonElement e : o.getAsJsonArray("datas")) {
			JsonObject report = e.getAsJsonObject();
			JsonObject author = r.company.member(str(report, "uid"));
			report.addProperty("userName", author == null ? "" : str(author, "name"));
			JsonArray comments = new JsonArray();
			List<Row> rows = where(r.company.table("comment"), "dailyId", str(report, "id"));
			rows.sort((a, b) -> Long.compare(b.created, a.created));
			for (Row row : rows) {
				comments.add(createTime(row.data.deepCopy()));
			}
			report.add("comments", comments);
			createTime(report);
		}
		return o;
	}

	/** Gives a row as stored the createTime key that the app reads. */
	private static JsonObject createTime(JsonObject d) {
		if (!d.has("createTime")) {
			d.addProperty("createTime", num(d, "createtime"));
		}
		return d;
	}

	/** An approval of a type with one content, sent to the chosen approvers; status 1 until one of them decides. */
	private JsonElement saveApprove(Req r) throws Refusal {
		JsonObject in = r.json("data");
		JsonObject d = new JsonObject();
		d.addProperty("uid", r.uid);
		d.addProperty("userName", str(r.company.member(r.uid), "name"));
		d.addProperty("type", num(in, "type"));
		d.addProperty("content", str(in, "content"));
		d.addProperty("status", 1);
		d.addProperty("seen", false);
		d.addProperty("createTime", System.currentTimeMillis());
		JsonArray approvers = new JsonArray();
		for (JsonElement e : array(in, "approverIds")) {
			JsonObject member = r.company.member(e.getAsString());
			if (member == null) {
				throw new Refusal("approver.not.exist", "审批人不存在");
			}
			JsonObject approver = new JsonObject();
			approver.addProperty("uid", e.getAsString());
			approver.addProperty("name", str(member, "name"));
			approver.addProperty("result", 0);
			approvers.add(approver);
		}
		if (approvers.size() == 0) {
			throw new Refusal("approver.is.empty", "请选择审批人");
		}
		d.add("approvers", approvers);
		return idOf(put(r, "approve", d));
	}

	/** An approver's decision (3 agree, 4 refuse): refused at once, passed when all agree, else going on. */
	private JsonElement operateApprove(Req r) throws Refusal {
		Row row = r.company.table("approve").rows.get(String.valueOf(r.p("id")));
		if (row == null || row.deleted || !waitsFor(row, r.uid)) {
			throw new Refusal("approve.is.done", "该审批已处理");
		}
		int operate = Integer.parseInt(r.p("operate"));
		int agreed = 0;
		for (JsonElement e : row.data.getAsJsonArray("approvers")) {
			JsonObject approver = e.getAsJsonObject();
			if (r.uid.equals(str(approver, "uid"))) {
				approver.addProperty("result", operate);
			}
			agreed += num(approver, "result") == 3 ? 1 : 0;
		}
		int all = row.data.getAsJsonArray("approvers").size();
		row.data.addProperty("status", operate == 4 ? 4 : agreed == all ? 3 : 2);
		row.stamp = mServer.tick();
		return idOf(row);
	}

	/** Whether the approval still waits for this member's decision. */
	private static boolean waitsFor(Row row, String uid) {
		if (num(row.data, "status") > 2) {
			return false;
		}
		for (JsonElement e : row.data.getAsJsonArray("approvers")) {
			if (uid.equals(str(e.getAsJsonObject(), "uid")) && num(e.getAsJsonObject(), "result") == 0) {
				return true;
			}
		}
		return false;
	}

	private JsonElement shareComment(Req r) throws Refusal {
		JsonObject comment = r.json("data");
		Row share = r.company.table("workshare").rows.get(str(comment, "workShareId"));
		if (share == null || share.deleted) {
			throw new Refusal("workshare.not.exist", "该分享不存在");
		}
		comment.addProperty("id", newId());
		if (!share.data.has("comments")) {
			share.data.add("comments", new JsonArray());
		}
		share.data.getAsJsonArray("comments").add(comment);
		share.stamp = mServer.tick();
		JsonObject o = new JsonObject();
		o.add("id", comment.get("id"));
		return o;
	}

	/**
	 * The member's office messages since the time, in the app's push types: comments on their
	 * reports (8) and comments on their shares or replies to them (7).
	 */
	private JsonArray messagesAfter(Req r, long time) {
		JsonArray a = new JsonArray();
		Table reports = r.company.table("report");
		for (Row c : r.company.table("comment").live()) {
			Row report = reports.rows.get(String.valueOf(str(c.data, "dailyId")));
			if (c.created > time && report != null && r.uid.equals(report.owner) && !r.uid.equals(c.owner)) {
				JsonObject from = r.company.member(c.owner);
				a.add(message(8, (from == null ? "" : str(from, "name")) + "：" + str(c.data, "comment"), c.created,
						str(report.data, "id"), c.owner, r.uid, str(c.data, "id")));
			}
		}
		for (Row share : r.company.table("workshare").live()) {
			for (JsonElement e : array(share.data, "comments")) {
				JsonObject c = e.getAsJsonObject();
				if (num(c, "createTime") > time && (r.uid.equals(str(c, "destUid")) || r.uid.equals(share.owner))
						&& !r.uid.equals(str(c, "fromUid"))) {
					a.add(message(7, str(c, "fromUserName") + "：" + str(c, "commentContent"), num(c, "createTime"),
							str(share.data, "id"), str(c, "fromUid"), r.uid, str(c, "id")));
				}
			}
		}
		return a;
	}

	/** A message in the keys of the app's stored push notice. */
	private static JsonObject message(int type, String content, long time, String mainId, String fromId, String destId, String detailId) {
		JsonObject o = new JsonObject();
		o.addProperty("pushType", type);
		o.addProperty("pushContent", content);
		o.addProperty("pushTime", time);
		o.addProperty("mainId", mainId);
		o.addProperty("fromId", fromId);
		o.addProperty("destId", destId);
		o.addProperty("detailId", detailId);
		return o;
	}

	/** Others' rows made after the time; when covered, only those of members the caller's data permission covers, as their list shows. */
	private int byOthersAfter(Req r, String table, String time, boolean covered) {
		long after = time == null ? 0 : Long.parseLong(time);
		int n = 0;
		for (Row row : r.company.table(table).live()) {
			n += row.created > after && !r.uid.equals(row.owner) && (!covered || covers(r.company, r.uid, row.owner)) ? 1 : 0;
		}
		return n;
	}

	/** A member's businesses, each with its customers' names and its number of tasks. */
	private JsonElement bizsOfMember(Req r) {
		JsonArray a = rows(owned(r.company.table("biz"), r.p("teamUserId")));
		for (JsonElement e : a) {
			JsonObject biz = e.getAsJsonObject();
			StringBuilder names = new StringBuilder();
			for (String cid : String.valueOf(str(biz, "cids")).split(",")) {
				Row customer = r.company.table("customer").rows.get(cid);
				if (customer != null && !customer.deleted) {
					names.append(names.length() > 0 ? "," : "").append(str(customer.data, "chName"));
				}
			}
			biz.addProperty("cusNames", names.toString());
			List<Row> tasks = where(r.company.table("task"), "businessId", str(biz, "id"));
			tasks.removeIf(row -> "1".equals(str(row.data, "isdel")));
			biz.addProperty("taskCount", tasks.size());
		}
		return a;
	}

	/** The products of a business, each with its number there. */
	private JsonElement productsOfBiz(Req r) {
		JsonArray a = new JsonArray();
		Row biz = r.company.table("biz").rows.get(String.valueOf(r.p("businessId")));
		String ids = biz == null ? null : str(biz.data, "productIds");
		if (ids == null || ids.isEmpty()) {
			return a;
		}
		String nums = str(biz.data, "productNums");
		String[] idList = ids.split(",");
		String[] numList = nums == null ? new String[0] : nums.split(",");
		for (int i = 0; i < idList.length; i++) {
			Row product = r.company.table("product").rows.get(idList[i]);
			if (product != null) {
				JsonObject o = product.data.deepCopy();
				o.addProperty("size", i < numList.length ? Integer.parseInt(numList[i]) : 0);
				a.add(o);
			}
		}
		return a;
	}

	/** Whether version a is older than b, comparing dot-separated numbers. */
	private static boolean older(String a, String b) {
		String[] x = a == null ? new String[0] : a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
			if (p != q) {
				return p < q;
			}
		}
		return false;
	}

	// ---- helpers ----

	/** A row with the time keys the app reads in camel case, from the lower-case ones it has. */
	private static JsonObject camelTimes(JsonObject d) {
		JsonObject o = d.deepCopy();
		for (String key : new String[]{"createTime", "updateTime", "syncTime"}) {
			if (d.has(key.toLowerCase())) {
				o.addProperty(key, num(d, key.toLowerCase()));
			}
		}
		return o;
	}

	/**
	 * A synced row in the keys its handler reads: its owner as uid when the app sent none, times in
	 * camel case (the card converter reads them lower case).
	 */
	private static JsonObject downloaded(String table, Row row) {
		JsonObject o = table.equals("bizcard") ? row.data.deepCopy() : camelTimes(row.data);
		if (!o.has("uid") && !row.owner.isEmpty()) {
			o.addProperty("uid", row.owner);
		}
		return o;
	}

	private static List<Row> owned(Table t, String uid) {
		List<Row> list = t.live();
		list.removeIf(row -> !row.owner.equals(uid));
		return list;
	}

	private static List<Row> where(Table t, String key, String value) {
		List<Row> list = t.live();
		list.removeIf(row -> value == null || !value.equals(str(row.data, key)));
		return list;
	}

	private static JsonArray rows(List<Row> list) {
		JsonArray a = new JsonArray();
		for (Row row : list) {
			a.add(row.data.deepCopy());
		}
		return a;
	}

	private static boolean same(JsonObject a, JsonObject b, String key) {
		String v = str(a, key);
		return v != null && !v.isEmpty() && v.equals(str(b, key));
	}

	private static JsonObject idOf(Row row) {
		JsonObject o = new JsonObject();
		o.add("id", row.data.has("id") ? row.data.get("id") : row.data.get("appid"));
		return o;
	}

	private static JsonArray array(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
	}

	private static Long time(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : null;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e instanceof JsonNull ? null : e.getAsString();
	}

	private static long num(JsonObject o, String key) {
		String s = str(o, key);
		try {
			return s == null ? 0 : Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static LocalDate date(long time) {
		return java.time.Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private static boolean thisWeek(long time) {
		ZoneId zone = ZoneId.systemDefault();
		long monday = LocalDate.now(zone).with(DayOfWeek.MONDAY).atStartOfDay(zone).toInstant().toEpochMilli();
		return time >= monday && time < monday + 7L * 24 * 3600 * 1000;
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
