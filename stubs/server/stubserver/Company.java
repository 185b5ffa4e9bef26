// Stands in for the app's backend server: one company's data, kept in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Company {

	public final String id;
	public String name;
	public String groupId;
	public boolean enabled = true;
	/**
	 * End of the company's paid VIP period in ms, or null for none. A purchase check: the seed,
	 * settings and start never give one; only test code may set it.
	 */
	public Long vipUntil;
	/** File key of the company logo, or null. */
	public String logo;
	/** The company's location switch: 1 on, 0 off. */
	public int positionSwitch;
	/** How long a customer claimed from the resource pool stays with its claimer, in ms. */
	public long regressPeriod = 30L * 24 * 3600 * 1000;

	/** Departments and members as the seed gives them; members keep password and permissions. */
	final List<JsonObject> mDepts = new ArrayList<JsonObject>();
	final Map<String, JsonObject> mMembers = new LinkedHashMap<String, JsonObject>();
	/** Time of the last change to departments or members. */
	long mTeamStamp;
	private final Map<String, Table> mTables = new HashMap<String, Table>();

	Company(String id) {
		this.id = id;
	}

	public JsonObject member(String uid) {
		return mMembers.get(uid);
	}

	/** A stored row's data, or null when absent or deleted. */
	public JsonObject row(String tableName, String id) {
		Row row = table(tableName).rows.get(id);
		return row == null || row.deleted ? null : row.data;
	}

	Table table(String name) {
		Table t = mTables.get(name);
		if (t == null) {
			t = Table.of(name);
			mTables.put(name, t);
		}
		return t;
	}

	/** A stored row: the data as the app sends it, its owner and server times. */
	static class Row {
		JsonObject data;
		String owner;
		long created;
		long stamp;
		boolean deleted;
	}

	/** One kind of row and the rules for who sees it. */
	static class Table {
		String idKey = "id";
		/** Keys some calls send in another spelling, mapped to the sync spelling. */
		final Map<String, String> aliases = new HashMap<String, String>();
		/** Seen by the whole company rather than by its owner. */
		boolean shared;
		/** Further keys naming members who see the row. */
		String[] ownerKeys = new String[0];
		/** A key naming a row of another table whose owner sees this row too. */
		String refKey;
		String refTable;
		/** Also seen by the members whose data permission covers its owner. */
		boolean byPermission;
		/** Time key limiting downloads to this week's rows. */
		String weekKey;
		final Map<String, Row> rows = new LinkedHashMap<String, Row>();

		static Table of(String name) {
			Table t = new Table();
			switch (name) {
				case "bizcard":
					t.idKey = "appid";
					// businesscard/save sends the card as the app's class has it
					String[] keys = {"id", "appid", "chineseName", "chName", "englishName", "enName", "cardPic", "cardUrl",
							"emailAddress", "email1st", "mobilePhone", "mobilephone", "homePhone", "homephone",
							"officePhone", "officephone", "faxPhone", "fax", "createTime", "createtime", "updateTime", "updatetime"};
					for (int i = 0; i < keys.length; i += 2) {
						t.aliases.put(keys[i], keys[i + 1]);
					}
					break;
				case "biz":
				case "comment":
					t.aliases.put("createTime", "createtime");
					t.aliases.put("updateTime", "updatetime");
					if (name.equals("comment")) {
						t.refKey = "dailyId";
						t.refTable = "report";
					}
					break;
				case "task":
					t.aliases.put("createTime", "createtime");
					t.aliases.put("updateTime", "updatetime");
					t.ownerKeys = new String[]{"dutyId", "assignId"};
					break;
				case "customer":
					t.aliases.put("otherPhone1st", "otherphone1st");
					t.aliases.put("otherPhone2nd", "otherphone2nd");
					t.aliases.put("otherPhone3rd", "otherphone3rd");
					break;
				case "remark":
				case "followrecord":
					t.refKey = "businessId";
					t.refTable = "biz";
					break;
				case "callrecord":
					t.weekKey = "createTime";
					break;
				case "checkin":
					t.weekKey = "signTime";
					break;
				case "plan":
					// the app sends these in lower case and reads them back as its fields
					t.aliases.put("createtime", "createTime");
					t.aliases.put("updatetime", "updateTime");
					t.byPermission = true;
					break;
				case "opportunity":
				case "poolog":
				case "document":
				case "traindoc":
				case "product":
				case "dict":
				case "bizstate":
				case "custform":
				case "bizform":
				case "workshare":
					t.shared = true;
					break;
				default:
					break;
			}
			return t;
		}

		List<Row> live() {
			List<Row> list = new ArrayList<Row>();
			for (Row row : rows.values()) {
				if (!row.deleted) {
					list.add(row);
				}
			}
			return list;
		}
	}

	/** Loads one company of the seed. */
	static Company fromSeed(JsonObject seed, long now) {
		Company c = new Company(seed.get("id").getAsString());
		c.name = seed.get("name").getAsString();
		c.groupId = seed.get("groupId").getAsString();
		for (JsonElement e : seed.getAsJsonArray("depts")) {
			e.getAsJsonObject().addProperty("companyId", c.id);
			c.mDepts.add(e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("members")) {
			JsonObject m = e.getAsJsonObject();
			m.addProperty("createTime", now);
			m.addProperty("companyId", c.id);
			m.addProperty("groupId", c.groupId);
			c.mMembers.put(m.get("id").getAsString(), m);
		}
		c.mTeamStamp = now;
		JsonObject tables = seed.getAsJsonObject("tables");
		for (String name : tables.keySet()) {
			Table t = c.table(name);
			for (JsonElement e : tables.getAsJsonArray(name)) {
				Row row = new Row();
				row.data = e.getAsJsonObject();
				row.data.addProperty("companyId", c.id);
				row.owner = row.data.has("uid") ? row.data.get("uid").getAsString() : "";
				row.created = row.stamp = now;
				t.rows.put(row.data.get(t.idKey).getAsString(), row);
			}
		}
		return c;
	}

	/** A member as the team list shows it: without password, state and permissions. */
	static JsonObject publicMember(JsonObject m) {
		JsonObject o = m.deepCopy();
		o.remove("password");
		o.remove("account");
		o.remove("disabled");
		o.remove("funcPermissions");
		o.remove("dataPermission");
		o.remove("easemobPassword");
		return o;
	}

	static JsonArray copy(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject o : list) {
			a.add(o.deepCopy());
		}
		return a;
	}
}
