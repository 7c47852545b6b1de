// Stand-in for the BI platform's CMS: the InfoStore service, answering the queries
// SELECT * | field, ... FROM CI_INFOOBJECTS | CI_SYSTEMOBJECTS [WHERE field = value [AND field = value]...]
// over the repository of one CMS.
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.exception.ServerExceptionCode;
import com.torvevia.sdk.monitoring.plugin.desktop.probe.ProbeInfoObject;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Matches a query against the two patterns and keeps each object of the named table whose fields,
 * found by case-insensitive name, equal every condition; numbers compare by value (5 matches
 * '5.0'), booleans ignoring case. New objects draw their id from the repository's nextId inside
 * update.
 */
public class InfoStore implements IInfoStore {

	private static final Pattern SELECT = Pattern.compile(
			"\\s*SELECT\\s+(?:\\*|\\w+(?:\\s*,\\s*\\w+)*)\\s+FROM\\s+(CI_INFOOBJECTS|CI_SYSTEMOBJECTS)(?:\\s+WHERE\\s+(.+?))?\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern CONDITION = Pattern.compile(
			"\\s*(\\w+)\\s*=\\s*(?:'((?:[^']|'')*)'|(-?\\d+))\\s*(?:AND\\s+|$)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private final CMSRepository repository;

	public InfoStore(CMSRepository repository) {
		this.repository = repository;
	}

	/**
	 * Runs the query. Each object comes back whole, whatever fields the query
	 * names, so that saving it keeps all its fields.
	 */
	public IInfoObjects query(String query) throws SDKException {
		Matcher select = SELECT.matcher(query);
		if (!select.matches()) {
			throw badQuery(query);
		}
		List<String[]> conditions = new ArrayList<String[]>();
		String where = select.group(2);
		if (where != null) {
			Matcher condition = CONDITION.matcher(where);
			// Only AND-joined equality tests are accepted, unlike the BI platform, whose query
			// language also takes OR, IN and LIKE.
			for (int at = 0; at < where.length(); at = condition.end()) {
				if (!condition.find(at) || condition.start() != at) {
					throw badQuery(query);
				}
				conditions.add(new String[] { condition.group(1),
						condition.group(2) != null ? condition.group(2).replace("''", "'") : condition.group(3) });
			}
		}
		String table = select.group(1).toUpperCase();
		JSONArray objects = repository.load().getJSONArray(table);
		InfoObjects result = new InfoObjects();
		for (int i = 0; i < objects.length(); i++) {
			JSONObject object = objects.getJSONObject(i);
			boolean matches = true;
			for (String[] condition : conditions) {
				matches = matches && matches(field(object, condition[0]), condition[1]);
			}
			if (matches) {
				result.add(wrap(table, object));
			}
		}
		return result;
	}

	/** A new object of this kind, with its id and CUID; it is in the repository once it is saved. */
	public InfoObject newObject(String kind, String title) throws SDKException {
		JSONObject data = repository.update(root -> {
			int id = root.getInt("nextId");
			root.put("nextId", id + 1);
			return new JSONObject().put("SI_ID", id).put("SI_CUID", newCUID()).put("SI_NAME", title)
					.put("SI_KIND", kind).put("SI_PARENTID", 0).put("SI_INSTANCE", false);
		});
		return wrap("CI_INFOOBJECTS", data);
	}

	private InfoObject wrap(String table, JSONObject data) {
		if (ProbeInfoObject.KIND.equals(data.optString("SI_KIND"))) {
			return new ProbeInfoObject(repository, table, data);
		}
		return new InfoObject(repository, table, data);
	}

	private static String newCUID() {
		UUID uuid = UUID.randomUUID();
		ByteBuffer bytes = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
				.putLong(uuid.getLeastSignificantBits());
		return "A" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes.array()).substring(0, 22);
	}

	private static Object field(JSONObject object, String name) {
		for (String key : object.keySet()) {
			if (key.equalsIgnoreCase(name)) {
				return object.get(key);
			}
		}
		return null;
	}

	private static boolean matches(Object actual, String literal) {
		if (actual instanceof Boolean) {
			return literal.equalsIgnoreCase(actual.toString());
		}
		if (actual instanceof Number) {
			try {
				return new BigDecimal(actual.toString()).compareTo(new BigDecimal(literal)) == 0;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return actual != null && actual.toString().equals(literal);
	}

	private static SDKException badQuery(String query) {
		return new SDKException(ServerExceptionCode.ERROR_INFOSTORE_BAD_QUERYSTRING, "Bad query string: \"" + query + "\"");
	}
}
