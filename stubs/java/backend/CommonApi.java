// Part of the stand-in for the app's backend (the real server can't be had): the user-centre summary and app version.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** /common/findCommonArgs (UserCenterBean) and /ass/findAppVersion (a list of AppVersionBean). */
public final class CommonApi implements Module {

	@Override
	public void register(final Backend backend) {
		final Store store = backend.store;

		backend.memberRoute("/common/findCommonArgs", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				Map<String, Object> data = new LinkedHashMap<>();
				data.put("nickname", m.nickname);
				data.put("photoUrl", m.photoUrl);
				data.put("wpNumber", figure(store, "wpNumber", m, 0));
				data.put("accountBalance", m.balance);
				data.put("activityInfo", figure(store, "activityInfo", m, null));
				data.put("installableNum", figure(store, "installableNum", m, 0));
				data.put("unreadMessageNum", figure(store, "unreadMessageNum", m, 0));
				return Response.ok(data);
			}
		});

		backend.route("/ass/findAppVersion", new Route() {
			@Override public Response handle(Request r) {
				Store.AppVersion v = store.appVersion();
				String systemType = r.param("systemType");
				List<Store.AppVersion> list = new ArrayList<>();
				if (v != null && (systemType == null || systemType.equalsIgnoreCase(v.systemType))) {
					list.add(v);
				}
				return Response.page(list, r);
			}
		});
	}

	private static Object figure(Store store, String name, Member m, Object none) {
		Function<Member, Object> f = store.userCentre.get(name);
		Object value = f == null ? null : f.apply(m);
		return value == null ? none : value;
	}
}
