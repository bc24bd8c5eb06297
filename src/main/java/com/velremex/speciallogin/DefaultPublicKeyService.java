/*
 * Supplies a fixed constant string as the public key for login tags.
 */
package com.velremex.speciallogin;

public class DefaultPublicKeyService implements PublicKeyService {

	@Override
	public String getPublicKey() {
		return "PUBLIC_KEY_PLACEHOLDER";
	}

}
