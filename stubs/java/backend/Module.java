// Part of the stand-in for the app's backend (the real server can't be had): a group of routes.
package backend;

/** A group of routes; Backend's constructor lists every module and calls register once. */
public interface Module {
	void register(Backend backend);
}
