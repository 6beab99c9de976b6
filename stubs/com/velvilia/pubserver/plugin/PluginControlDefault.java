// Stand-in for the PubServer host's API: base class of the plug-in beans.
package com.velvilia.pubserver.plugin;

import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;

public class PluginControlDefault
{
	/**
	 * The id of the Shiro session of the subject bound to the calling thread, null where there is
	 * none.
	 */
	public static String getSessionId()
	{
		Subject subject = ThreadContext.getSubject();
		Session session = subject == null ? null : subject.getSession(false);
		return session == null ? null : session.getId().toString();
	}
}
