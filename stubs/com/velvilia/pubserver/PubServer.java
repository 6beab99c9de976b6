// Stand-in for the PubServer host: it starts the EJB container and Shiro around the plug-ins,
// deploys the Comet bridge stand-in and serves the Comet functions of CometAsyncSoapRequest on
// standard input. It signs in one local account of its own; the sign-in service is not rebuilt.
package com.velvilia.pubserver;

import com.velvilia.pubserver.comet.bridge.CometBridge;
import com.velvilia.pubserver.comet.bridge.async.CometAsyncSoapRequest;
import com.velvilia.pubserver.plugin.annotation.PubServerMethod;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.openejb.assembler.classic.Assembler;
import org.apache.openejb.config.AppModule;
import org.apache.openejb.config.ConfigurationFactory;
import org.apache.openejb.config.EjbModule;
import org.apache.openejb.jee.EjbJar;
import org.apache.openejb.jee.SingletonBean;
import org.apache.openejb.loader.SystemInstance;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.realm.SimpleAccountRealm;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;

public class PubServer
{
	private static final String ACCOUNT = "pubserver";
	private static final String PASSWORD = "pubserver";

	/**
	 * Deploys the plug-ins found on the class path, which binds each bean at
	 * &lt;BeanName&gt;LocalBean. Closing the returned context undeploys them.
	 */
	public static InitialContext start() throws Exception
	{
		SimpleAccountRealm realm = new SimpleAccountRealm();
		realm.addAccount(ACCOUNT, PASSWORD);
		SecurityUtils.setSecurityManager(new DefaultSecurityManager(realm));

		Properties properties = new Properties();
		properties.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
		properties.put("openejb.embedded.initialcontext.close", "destroy");
		InitialContext context = new InitialContext(properties);

		EjbJar ejbJar = new EjbJar("CometBridge");
		ejbJar.addEnterpriseBean(new SingletonBean("CometBridge", CometBridge.class));
		Assembler assembler = SystemInstance.get().getComponent(Assembler.class);
		assembler.createApplication(new ConfigurationFactory().configureApplication(new AppModule(new EjbModule(ejbJar))));
		return context;
	}

	/**
	 * Binds the logged-in subject to the calling thread, where PluginControlDefault finds its
	 * session.
	 */
	public static Subject login()
	{
		Subject subject = new Subject.Builder().buildSubject();
		subject.login(new UsernamePasswordToken(ACCOUNT, PASSWORD));
		ThreadContext.bind(subject);
		return subject;
	}

	/**
	 * Reads lines "&lt;function&gt; &lt;argument&gt;" and prints each result, or the error, on one
	 * line.
	 */
	public static void main(String[] args) throws Exception
	{
		InitialContext context = start();
		login();
		CometAsyncSoapRequest comet = (CometAsyncSoapRequest)context.lookup("CometAsyncSoapRequestLocalBean");
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = reader.readLine()) != null)
		{
			String[] words = line.trim().split(" ", 2);
			try
			{
				Method method = CometAsyncSoapRequest.class.getMethod(words[0], String.class);
				if (!method.isAnnotationPresent(PubServerMethod.class))
				{
					throw new NoSuchMethodException(words[0]);
				}
				System.out.println(method.invoke(comet, words.length > 1 ? words[1] : ""));
			}
			catch(InvocationTargetException e)
			{
				System.out.println(e.getCause().getMessage());
			}
			catch(NoSuchMethodException e)
			{
				System.out.println("No Comet function " + words[0] + "(String)");
			}
		}
		context.close();
	}
}
