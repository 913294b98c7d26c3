// Part of the stand-in for the app's backend (the real server can't be had): members, log-in and SMS codes.
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/** Registration, SMS log-in, member info, phone change, OSS upload credentials. */
public final class AccountApi implements Module {

	@Override
	public void register(final Backend backend) {
		final Store store = backend.store;

		backend.route("/member/checkedPhoneRegistered", new Route() {
			@Override public Response handle(Request r) {
				return Response.ok(store.memberByPhone(r.param("phone")) != null);
			}
		});

		backend.route("/sms/getSmsCode", new Route() {
			@Override public Response handle(Request r) {
				String phone = r.param("phone");
				if (!isPhone(phone)) {
					return Response.fail("PHONE_NUMBER_INVALID", "not a mobile number: " + phone);
				}
				store.issueSmsCode(phone, r.param("smsTemplate"));
				return Response.ok(null);
			}
		});

		backend.memberRoute("/sms/getSmsCodeByDefault", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				store.issueSmsCode(m.phone, r.param("smsTemplate"));
				return Response.ok(null);
			}
		});

		backend.memberRoute("/sms/checkedSmsCode", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				if (store.lastSmsCode(m.phone) == null) {
					return Response.fail("SMS_CODE_NOT_EXISTS", "no code was sent to this phone");
				}
				return Response.ok(store.checkSmsCode(m.phone, r.param("smsCode")) == null);
			}
		});

		backend.route("/member/fastLogin", new Route() {
			@Override public Response handle(Request r) {
				String phone = r.param("phone");
				Member m = store.memberByPhone(phone);
				if (m == null) {
					return Response.fail("USER_NOT_EXIST", "phone not registered");
				}
				String error = store.checkSmsCode(phone, r.param("smsCode"));
				if (error != null) {
					return Response.fail(error, "SMS code not accepted");
				}
				return Response.ok(m).put("result_token", store.newToken(m));
			}
		});

		backend.route("/member/checkedInvCodeIsValid", new Route() {
			@Override public Response handle(Request r) {
				String code = r.param("invitationCode");
				return Response.ok(code != null && store.memberByInvitationCode(code) != null);
			}
		});

		backend.route("/member/register", new Route() {
			@Override public Response handle(Request r) {
				String phone = r.param("phone");
				String invitation = r.param("invitationCode");
				synchronized (store) {
					Response refused = newPhoneRefused(store, phone, r.param("smsCode"));
					if (refused != null) {
						return refused;
					}
					Member inviter = null;
					if (invitation != null && !invitation.isEmpty()) {
						inviter = store.memberByInvitationCode(invitation);
						if (inviter == null) {
							return Response.fail("INVITATION_CODE_INVALID", "no member has this invitation code");
						}
					}
					Member m = store.register(phone, inviter);
					return Response.ok(m).put("result_token", store.newToken(m));
				}
			}
		});

		backend.memberRoute("/member/findMemberInfo", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				return Response.ok(m);
			}
		});

		backend.memberRoute("/member/modifyMemberInfo", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				String nickname = r.param("nickname");
				String sex = r.param("sex");
				String photoUrl = r.param("photoUrl");
				synchronized (store) {
					if (nickname != null && !nickname.trim().isEmpty()) {
						m.nickname = nickname.trim();
					}
					if ("0".equals(sex) || "1".equals(sex)) {
						m.sex = sex;
					}
					if (photoUrl != null && !photoUrl.isEmpty()) {
						m.photoUrl = photoUrl;
					}
				}
				return Response.ok(null);
			}
		});

		backend.memberRoute("/member/getOssToken", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
				iso.setTimeZone(TimeZone.getTimeZone("GMT"));
				Map<String, Object> data = new LinkedHashMap<>();
				data.put("accessKeyId", "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
				data.put("accessKeySecret", UUID.randomUUID().toString().replace("-", ""));
				data.put("securityToken", store.newOssToken());
				data.put("expiration", iso.format(new Date(System.currentTimeMillis() + 3600 * 1000L)));
				return Response.ok(data);
			}
		});

		backend.memberRoute("/member/modifyMemberPhone", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				String phone = r.param("phone");
				synchronized (store) {
					Response refused = newPhoneRefused(store, phone, r.param("smsCode"));
					if (refused != null) {
						return refused;
					}
					m.phone = phone;
					m.username = phone;
				}
				return Response.ok(null);
			}
		});
	}

	/** The answer refusing a phone for a new or changed log-in with that SMS code, or null when it may be taken. */
	private static Response newPhoneRefused(Store store, String phone, String smsCode) {
		if (!isPhone(phone)) {
			return Response.fail("PHONE_NUMBER_INVALID", "not a mobile number: " + phone);
		}
		if (store.memberByPhone(phone) != null) {
			return Response.fail("PHONE_MUNBER_EXISTED", "phone already registered");
		}
		String error = store.checkSmsCode(phone, smsCode);
		return error == null ? null : Response.fail(error, "SMS code not accepted");
	}

	private static boolean isPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}
}
