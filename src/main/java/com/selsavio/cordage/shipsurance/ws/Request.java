/*
 * Serves as the base for service requests, holding the Environment plus the policy id and person
 * email that the form posts include. Setters return this so calls can be chained. getEnvironment
 * throws a RuntimeException when no environment has been set, which stops a request from being
 * built without credentials.
 */
package com.selsavio.cordage.shipsurance.ws;

import com.selsavio.cordage.util.HttpRequest;

import org.jetbrains.annotations.NotNull;

public class Request extends HttpRequest {
	private Environment environment;
	private String extPolicyId;
	private String personEmail;

	public String getExtPolicyId() {
		return extPolicyId;
	}

	public @NotNull Request setExtPolicyId(String extPolicyId) {
		this.extPolicyId = extPolicyId;
		return this;
	}
	
	public String getPersonEmail() {
		return personEmail;
	}

	public Request setPersonEmail(String personEmail) {
		this.personEmail = personEmail;
		return this;
	}

	public Request setEnvironment(Environment environment) {
		this.environment = environment;
		return this;
	}

	public Environment getEnvironment() {
		if (this.environment == null) {
			throw new RuntimeException("Environment should be set");
		}
		return this.environment;
	}

	/**
	 * Throws when the environment has no base URL.
	 */
	public String getBaseUrl() {
		if (this.environment.getBaseUrl() == null) {
			throw new RuntimeException("Base URL should be set");
		}
		return this.environment.getBaseUrl();
	}
}
