/*
 * Runs a challenge-response login: generateChallenge must be called first, then authenticateDigest
 * checks the client's answer against the password from the station's user service and the holder's
 * service types. Each instance keeps one challenge, and a matching digest clears it, so every
 * login needs a fresh challenge.
 */
package com.teltezo.v3.ax.server.stack;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.logging.Logger;

import javax.baja.security.AuthenticationException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;

import com.teltezo.v3.ax.server.services.IPermissionHolder;

/**
 * Challenge and digest login of a BCP client against the station's users. The client answers a
 * challenge with the hex SHA-256 digest of "user:challenge:password". The user must be enabled
 * and hold a permission on one of the service types of the service it logs into.
 */
public class BcpLogin {

	private static final Logger log = Logger.getLogger("bcsv3.stack");
	private static final SecureRandom random = new SecureRandom();

	private final IPermissionHolder service;
	private String challenge;

	public BcpLogin(IPermissionHolder service) {
		this.service = service;
	}

	/** A new random challenge (32 hex digits); only the latest one is accepted. */
	public String generateChallenge() {
		// 16 random bytes give 32 lowercase hex digits; a new call replaces any earlier challenge.
		byte[] b = new byte[16];
		random.nextBytes(b);
		challenge = toHex(b);
		return challenge;
	}

	/** Checks the digest of the user; throws AuthenticationException when it does not match. */
	public void authenticateDigest(String user, String digest) {
		if (challenge == null)
			throw new AuthenticationException("No challenge");
		BUser u = ((BUserService) Sys.getService(BUserService.TYPE)).getUser(user);
		if (u == null || !u.getEnabled())
			throw new AuthenticationException("Unknown user " + user);
		// The server computes the digest over the same string the client uses, and the hex
		// comparison ignores case.
		if (!digest(user, challenge, u.getPassword()).equalsIgnoreCase(digest))
			throw new AuthenticationException("Bad digest for " + user);
		// The challenge is cleared as soon as the digest matches, before the permission check, so
		// a user refused for lack of permission must also ask for a new one.
		challenge = null;
		Type[] types = service.getServiceTypes();
		// Permission on any one of the service types is enough; an empty array refuses everyone.
		for (int i = 0; i < types.length; i++)
			if (u.hasPermission(types[i])) {
				log.fine("User " + user + " logged in");
				return;
			}
		throw new AuthenticationException("No permission for " + user);
	}

	/** The hex SHA-256 of "user:challenge:password". */
	public static String digest(String user, String challenge, String password) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			return toHex(md.digest((user + ":" + challenge + ":" + password).getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		// Masking with 0xff turns the signed byte into 0..255, so byte -1 prints as ff, and %02x
		// pads small values such as 5 to 05.
		for (int i = 0; i < b.length; i++)
			sb.append(String.format("%02x", b[i] & 0xff));
		return sb.toString();
	}
}
