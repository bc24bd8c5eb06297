package com.velremex.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.db.ColumnInt;
import org.zw.android.framework.db.ColumnString;
import org.zw.android.framework.db.Table;
import org.zw.android.framework.db.core.ColumnPrimaryKey;

/**
 * The options of the journey lists as the server gives them: themes (Classify), filters, places
 * and orders. SystemDao keeps each kind in its own table.
 */
public class JourneyParam implements Serializable {

	private final List<Classify> classifys = new ArrayList<Classify>();
	private final List<Filtrate> filtrates = new ArrayList<Filtrate>();
	private final List<Location> locations = new ArrayList<Location>();
	private final List<Order> orders = new ArrayList<Order>();

	public List<Classify> getClassifys() {
		return classifys;
	}

	public void addClassify(Classify classify) {
		classifys.add(classify);
	}

	public List<Filtrate> getFiltrates() {
		return filtrates;
	}

	public void addFiltrate(Filtrate filtrate) {
		filtrates.add(filtrate);
	}

	public List<Location> getLocations() {
		return locations;
	}

	public void addLocation(Location location) {
		locations.add(location);
	}

	public List<Order> getOrders() {
		return orders;
	}

	public void addOrders(Order order) {
		orders.add(order);
	}

	/**
	 * A journey theme. Only valid ("Y") ones are offered, by displayOrder; selected marks it
	 * picked on a screen and is not stored.
	 */
	@Table(TableName = "JoruneyClassify")
	public static class Classify implements Serializable {
		@ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.DEFINE)
		@ColumnInt
		private int id;
		@ColumnString(length = 64)
		private String name;
		@ColumnString(length = 512)
		private String icon;
		@ColumnString(length = 2)
		private String valid;
		@ColumnInt
		private int displayOrder;
		private boolean selected;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public void setValid(String valid) {
			this.valid = valid;
		}

		public int getDisplayOrder() {
			return displayOrder;
		}

		public void setDisplayOrder(int displayOrder) {
			this.displayOrder = displayOrder;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	/**
	 * A filter of the journey search: its label (name) and the value sent (code).
	 */
	@Table(TableName = "JoruneyFiltrate")
	public static class Filtrate implements Serializable {
		@ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.AUTO)
		@ColumnInt
		private int id;
		@ColumnString(length = 64)
		private String name;
		@ColumnString(length = 64)
		private String code;

		public void setName(String name) {
			this.name = name;
		}

		public void setCode(String code) {
			this.code = code;
		}
	}

	/**
	 * A place of the journey search: its label (name) and the value sent (code).
	 */
	@Table(TableName = "JoruneyLocation")
	public static class Location implements Serializable {
		@ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.AUTO)
		@ColumnInt
		private int id;
		@ColumnString(length = 64)
		private String name;
		@ColumnString(length = 64)
		private String code;

		public void setName(String name) {
			this.name = name;
		}

		public void setCode(String code) {
			this.code = code;
		}
	}

	/**
	 * An order of the journey lists: its label (name) and the value sent as orderBy (code).
	 */
	@Table(TableName = "JoruneyOrder")
	public static class Order implements Serializable {
		@ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.AUTO)
		@ColumnInt
		private int id;
		@ColumnString(length = 64)
		private String name;
		@ColumnString(length = 64)
		private String code;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}
	}
}
