// Stand-in for the host's start-up (Eclipse BIRT Report Designer): the command line entry of the stand-in host,
// see Host.
package standin.host;

import java.security.Security;

/**
 * Starts the stand-in host: {@code Launcher <plug-in folder> [<design or library>]}.
 */
public final class Launcher
{
	private Launcher()
	{
	}

	public static void main(String[] args) throws Exception
	{
		// The stand-ins share packages with Eclipse's signed jars: Java must treat those jars as unsigned, and
		// this must be set before any Eclipse class loads, so no Eclipse type is named in this class.
		Security.setProperty("jdk.jar.disabledAlgorithms", "MD2, MD5, RSA, DSA, EC");
		Host.run(args);
	}
}
