// Part of the stand-in for the app's backend (the real server can't be had): one answer to one path.
package backend;

/** Answers one path (the part after the first segment, e.g. "/member/fastLogin"), whatever the host. */
public interface Route {
	Response handle(Request request) throws Exception;

	/** A route for a logged-in member only: Backend.memberRoute answers tokenInvalid when no member holds the token. */
	interface ForMember {
		Response handle(Request request, Member member) throws Exception;
	}
}
