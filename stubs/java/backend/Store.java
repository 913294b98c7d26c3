// Part of the stand-in for the app's backend (the real server can't be had): the state it keeps, in memory.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Members, their tokens, SMS codes, stored files and the app-version record. Other modules keep their
 * own domain state and refer to members from here.
 */
public final class Store {
	private final Random random = new Random();
	private final List<Member> members = new ArrayList<>();
	private final Map<String, Member> tokens = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Set<String> ossTokens = new HashSet<>();
	private int lastId = 100000;

	/** Stored files by path (OSS objects, pictures, the apk): served to a GET of that path on any host. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();

	/**
	 * The user-centre figures that other modules own, by the name /common/findCommonArgs gives them:
	 * "wpNumber" (int), "activityInfo" (String), "installableNum" (int),
	 * "unreadMessageNum" (int). A figure with no function here is 0 (activityInfo: none).
	 */
	public final Map<String, Function<Member, Object>> userCentre = new ConcurrentHashMap<>();

	private AppVersion appVersion;

	public Store() {
		setAppVersion("1", "1.0", "", "http://files.vendor.example/app/app-release-1.apk");
	}

	// ---- members and tokens

	/** Registers a new member with a fresh id and invitation code. */
	public synchronized Member register(String phone, Member inviter) {
		String code;
		do {
			code = randomCode("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
		} while (memberByInvitationCode(code) != null);
		Member member = new Member(String.valueOf(++lastId), phone, code);
		member.inviterId = inviter == null ? null : inviter.id;
		members.add(member);
		return member;
	}

	public synchronized List<Member> members() {
		return new ArrayList<>(members);
	}

	public synchronized Member memberByPhone(String phone) {
		for (Member m : members) {
			if (m.phone.equals(phone)) {
				return m;
			}
		}
		return null;
	}

	public synchronized Member memberByInvitationCode(String code) {
		for (Member m : members) {
			if (m.invitationCode.equalsIgnoreCase(code)) {
				return m;
			}
		}
		return null;
	}

	/** Issues a new token for the member (one per log-in; earlier ones stay valid). */
	public synchronized String newToken(Member member) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, member);
		return token;
	}

	public synchronized Member memberByToken(String token) {
		return token == null ? null : tokens.get(token);
	}

	/** Ends a log-in on the server side (a session that expired or ended elsewhere). */
	public synchronized void dropToken(String token) {
		tokens.remove(token);
	}

	// ---- SMS codes

	/** Issues a six-digit code for the phone, replacing the one before, and logs it since no SMS is sent. */
	public synchronized String issueSmsCode(String phone, String template) {
		String code = randomCode("0123456789", 6);
		smsCodes.put(phone, code);
		System.out.println("backend: SMS code for " + phone + " (template " + template + "): " + code);
		return code;
	}

	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** Null when the code is the last one issued to the phone, else "SMS_CODE_NOT_EXISTS" or "SMS_CODE_ERROR". */
	public synchronized String checkSmsCode(String phone, String code) {
		String issued = smsCodes.get(phone);
		if (issued == null) {
			return "SMS_CODE_NOT_EXISTS";
		}
		return issued.equals(code) ? null : "SMS_CODE_ERROR";
	}

	// ---- OSS credentials

	/** A new security token for uploads; PUT and DELETE of OSS objects need one of these. */
	public synchronized String newOssToken() {
		String token = UUID.randomUUID().toString();
		ossTokens.add(token);
		return token;
	}

	public synchronized boolean isOssToken(String token) {
		return token != null && ossTokens.contains(token);
	}

	// ---- app version

	/** The newest app version that /ass/findAppVersion answers; field names as AppVersionBean reads them. */
	public static final class AppVersion {
		public String id;
		public String versionCode;
		public String versionName;
		public String systemType = "android";
		public String updateContent;
		public String updateUrl;
		public long createDate;
		public String delFlag = "0";
	}

	/** Replaces the version record and serves some stand-in apk bytes at the update URL's path. */
	public synchronized void setAppVersion(String versionCode, String versionName, String updateContent, String updateUrl) {
		AppVersion v = new AppVersion();
		v.id = versionCode;
		v.versionCode = versionCode;
		v.versionName = versionName;
		v.updateContent = updateContent;
		v.updateUrl = updateUrl;
		v.createDate = System.currentTimeMillis();
		appVersion = v;
		String path = java.net.URI.create(updateUrl).getPath();
		files.put(path, ("stand-in apk, version " + versionName + " (" + versionCode + ")\n").getBytes(StandardCharsets.UTF_8));
	}

	public synchronized AppVersion appVersion() {
		return appVersion;
	}

	/** The entries that belong to the member (owner gives an entry's member id), in their order or newest (last) first. */
	static <T> List<T> ofMember(Member m, Iterable<T> all, Function<T, String> owner, boolean newestFirst) {
		List<T> list = new ArrayList<>();
		for (T t : all) {
			if (m.id.equals(owner.apply(t))) {
				list.add(newestFirst ? 0 : list.size(), t);
			}
		}
		return list;
	}

	private String randomCode(String alphabet, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		return sb.toString();
	}
}
