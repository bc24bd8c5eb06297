/*
 * Plain holder for one region of the city list, filled through its setters. codeword, parentid,
 * parentRegion, ranker and step have setters but no getters. Of the stored fields, only id, name,
 * spell, lat and lot can be read back.
 */
package com.velremex.android.api;

/**
 * A region of the city list, with its parent region and centre.
 */
public class City {

	/**
	 * id is boxed, so a region without one reads as null rather than zero.
	 */
	private Integer id;
	private String name;
	private String codeword;
	private String parentid;
	private String parentRegion;
	private String ranker;
	private String spell;
	private String step;
	/**
	 * The centre coordinates are boxed Doubles and stay null until they are set.
	 */
	private Double lat;
	private Double lot;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCodeword(String codeword) {
		this.codeword = codeword;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public void setParentRegion(String parentRegion) {
		this.parentRegion = parentRegion;
	}

	public void setRanker(String ranker) {
		this.ranker = ranker;
	}

	public String getSpell() {
		return spell;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLot() {
		return lot;
	}

	public void setLot(Double lot) {
		this.lot = lot;
	}

}
