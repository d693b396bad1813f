/*
 * Holds a named origin address as an immutable value. The constructor and getAddress each clone
 * the address, so no caller shares the stored instance. withName and withAddress return new
 * objects instead of changing this one. Equality and hashing use the same two fields, name and
 * address, and the JSON form stores them under "name" and "address".
 */
package com.selsavio.orders;

import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.JsonSerializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class OriginDefinition implements JsonSerializable {
	private static final long serialVersionUID = 3L;
	@NotNull
	private final OrderAddress address;
	private final String originName;

	public OriginDefinition(String name, @NotNull OrderAddress add) {
		this.originName = name;
		this.address = add.clone();
	}

	public OriginDefinition() {
		this.originName = "";
		this.address = new OrderAddress();
	}

	@NotNull
	public OrderAddress getAddress() {
		return address.clone();
	}

	@NotNull
	public OriginDefinition withAddress(@NotNull OrderAddress newAddress) {
		return new OriginDefinition(getOriginName(), newAddress);
	}

	public String getOriginName() {
		return originName;
	}

	@NotNull
	public OriginDefinition withName(String aName) {
		// Passing this.address is acceptable because the constructor clones it again.
		return new OriginDefinition(aName, this.address);
	}

	@Override
	public String toString() {
		return originName;
	}

	@NotNull
	public String toFullString() {
		return MoreObjects.toStringHelper(this)
			.add("name", originName)
			.add("address", address)
			.omitNullValues()
			.toString();
	}

	@NotNull
	@Override
	public Object clone() {
		// Returning the same instance relies on neither field ever being reassigned, and on the
		// address being reachable only through clones.
		return this; // fully immutable
	}

	@Override
	public int hashCode() {
		HashFunction hf = Hashing.murmur3_32();
		// Mixes the name's characters with the address's own hashCode, so objects that are equal
		// under equals get the same hash.
		return hf.newHasher()
			.putUnencodedChars(originName)
			.putInt(address.hashCode())
			.hash()
			.asInt();
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		OriginDefinition that = (OriginDefinition) obj;
		return Objects.equal(this.originName, that.originName)
			&& Objects.equal(this.address, that.address)
			;
	}

	@Override
	@NotNull
	public JSONObject toJsonObject() throws JSONException {
		return new JSONObject()
			.put("name", getOriginName())
			.put("address", CoreUtil.jsonObjectToMap(OrderAddress.toJSONObject(this.address)));
	}

	@Override
	@NotNull
	public Object fromJsonObject(Object json) throws JSONException {
		return new OriginDefinition(
			((JSONObject) json).getString("name"),
			OrderAddress.fromJSONObject(((JSONObject) json).getJSONObject("address"))
		);
	}
}
