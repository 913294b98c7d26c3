// Part of the stand-in for the app's backend (the real server can't be had): messages, suggestions, referrals.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The member's messages (/member/message/...: list, read one, read all, delete; the user centre's
 * "unreadMessageNum"), suggestions (/ass/makeSuggestions) and referral commissions
 * (/activity/findActivityCommission: one record per member who registered with this member's
 * invitation code).
 */
public final class MoreApi implements Module {

	/** A message to one member; field names as MessageList.MessageInfoBean reads them. */
	public static final class Message {
		public String id;
		public String memberId;
		public String messageTitle;
		public String messageContent;
		public long createDate;
		public boolean isRead;
	}

	/** A suggestion as the server keeps it. */
	public static final class Suggestion {
		public final String memberId;
		public final String advice;
		public final long createDate = System.currentTimeMillis();

		Suggestion(String memberId, String advice) {
			this.memberId = memberId;
			this.advice = advice;
		}
	}

	/** rcStatus of a referral: "0" to be settled, "1" paid back; any other value: no purifier installed yet. */
	public static final String NOT_INSTALLED = "2";

	private final List<Message> messages = new ArrayList<>();
	private final List<Suggestion> suggestions = new ArrayList<>();
	private final Map<String, String> referralStatus = new HashMap<>();
	private int lastMessageId = 5000;
	private Store store;

	@Override
	public void register(final Backend backend) {
		store = backend.store;
		store.userCentre.put("unreadMessageNum", new Function<Member, Object>() {
			@Override public Object apply(Member m) {
				int unread = 0;
				for (Message msg : messagesOf(m)) {
					unread += msg.isRead ? 0 : 1;
				}
				return unread;
			}
		});

		backend.memberRoute("/member/message/findMemberMessageList", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				return Response.page(messagesOf(m), r);
			}
		});

		backend.memberRoute("/member/message/setMessageToRead", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				synchronized (MoreApi.this) {
					Message msg = find(m, r.param("messageId"));
					if (msg == null) {
						return Response.fail("MESSAGE_NOT_EXIST", "no such message of this member");
					}
					msg.isRead = true;
				}
				return Response.ok(null);
			}
		});

		backend.memberRoute("/member/message/allSetToRead", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				synchronized (MoreApi.this) {
					for (Message msg : messagesOf(m)) {
						msg.isRead = true;
					}
				}
				return Response.ok(null);
			}
		});

		backend.memberRoute("/member/message/deleteMessage", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				synchronized (MoreApi.this) {
					Message msg = find(m, r.param("messageId"));
					if (msg == null) {
						return Response.fail("MESSAGE_NOT_EXIST", "no such message of this member");
					}
					messages.remove(msg);
				}
				return Response.ok(null);
			}
		});

		backend.memberRoute("/ass/makeSuggestions", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				String advice = r.param("advice");
				if (advice == null || advice.trim().isEmpty()) {
					return Response.fail("ADVICE_EMPTY", "no advice given");
				}
				synchronized (MoreApi.this) {
					suggestions.add(new Suggestion(m.id, advice));
				}
				return Response.ok(null);
			}
		});

		backend.memberRoute("/activity/findActivityCommission", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				List<Object> list = new ArrayList<>();
				for (Member invited : store.members()) {
					if (m.id.equals(invited.inviterId)) {
						Map<String, Object> phone = new LinkedHashMap<>();
						phone.put("phone", invited.phone);
						Map<String, Object> record = new LinkedHashMap<>();
						record.put("rcStatus", referralStatus(invited));
						record.put("memberInfo", phone);
						list.add(record);
					}
				}
				return Response.ok(list);
			}
		});
	}

	/** Sends a new, unread message to the member; the newest is listed first. */
	public synchronized Message addMessage(Member member, String title, String content) {
		Message msg = new Message();
		msg.id = String.valueOf(++lastMessageId);
		msg.memberId = member.id;
		msg.messageTitle = title;
		msg.messageContent = content;
		msg.createDate = System.currentTimeMillis();
		messages.add(msg);
		return msg;
	}

	/** The member's messages, newest first. */
	public synchronized List<Message> messagesOf(Member member) {
		return Store.ofMember(member, messages, msg -> msg.memberId, true);
	}

	public synchronized List<Suggestion> suggestions() {
		return new ArrayList<>(suggestions);
	}

	/** Sets the commission state of the referral of this invited member ("0" to be settled, "1" paid back). */
	public synchronized void setReferralStatus(Member invited, String rcStatus) {
		referralStatus.put(invited.id, rcStatus);
	}

	private synchronized String referralStatus(Member invited) {
		String status = referralStatus.get(invited.id);
		return status == null ? NOT_INSTALLED : status;
	}

	private Message find(Member m, String id) {
		for (Message msg : messages) {
			if (msg.id.equals(id) && msg.memberId.equals(m.id)) {
				return msg;
			}
		}
		return null;
	}
}
