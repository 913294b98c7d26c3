// Part of the stand-in for the app's backend (the real server can't be had): one registered member.
package backend;

/**
 * A member. The non-transient fields are named as the app's UserInfoBean.InfoBean reads them, so a
 * Member is sent as it is; transient fields stay on the server.
 */
public final class Member {
	/** At least five characters: the avatar upload takes the first five for the object key. */
	public final String id;
	public String username;
	public String phone;
	public boolean isModUusername;
	/** "1" male, "0" female, null not chosen. */
	public String sex;
	public String nickname;
	/** The avatar's object key with a leading "/", e.g. "/header/pic10000...png"; null for none. */
	public String photoUrl;
	public final String invitationCode;
	public String typeVip = "0";
	public boolean isLocked;
	/** Id of the member whose invitation code was given at registration, or null. */
	public transient String inviterId;
	public final transient long createDate = System.currentTimeMillis();
	/** Account balance in yuan, shared by the money, coupon, invoice and order modules (server side only). */
	public transient double balance;
	/** Pay password, null while none is set (server side only). */
	public transient String payPassword;

	Member(String id, String phone, String invitationCode) {
		this.id = id;
		this.phone = phone;
		this.username = phone;
		this.nickname = phone;
		this.invitationCode = invitationCode;
	}
}
