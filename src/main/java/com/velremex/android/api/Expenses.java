/*
 * Models one expense record with table-mapped columns, a list of per-person ExpensesDetail shares,
 * and a Position for the place, which is kept outside the table. compute spreads occurmoney across
 * the active details: rows marked updated keep their amounts, the other active rows split what
 * remains evenly, and inactive rows are set to zero. toMap then flattens the record into an
 * ordered map, adding the position under a vendorPosition prefix and each active detail as an
 * indexed expensesDetails entry. Calling compute before toMap therefore sends the recomputed
 * shares.
 */
package com.velremex.android.api;

import com.velremex.android.api.util.CollectionUtils;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.NumberUtils;
import com.velremex.android.lib.db.core.Column;
import com.velremex.android.lib.db.core.PrimaryKey;
import com.velremex.android.lib.db.core.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Table
public class Expenses implements Serializable {
    
    private static final long serialVersionUID = -5939902979155102909L;
    
    @PrimaryKey(type = "integer")
    private Long id;
    @Column(type = "integer")
    private Long jnyid; // 行程ID
    @Column(type = "integer")
    private Long item; // 事项
    @Column(type = "numeric")
    private Double occurmoney; // 发生金额
    @Column(type = "timestamp")
    private Date occurtime; // 发生时间
    @Column(type = "varchar")
    private String finance; // 支付方式
    @Column(type = "varchar")
    private String remark; // 备注
    @Column(type = "varchar")
    private String voice; // 音频
    @Column(type = "varchar")
    private String creator; // 创建人
    @Column(type = "varchar")
    private String modifier; // 最后编辑人
    @Column(type = "timestamp")
    private Date createdtimes; // 创建时间
    @Column(type = "timestamp")
    private Date updatetimes; // 最后修改时间
    @Column(type = "integer")
    private Long flag; // 数据状态
    @Column(type = "varchar")
    private String vendorname; // 消费地
    @Column(type = "integer")
    private Long vendorplace; // 消费地的id
    private Position vendorPosition; // 消费地的详细地址
    /**
     * A final list created in the constructor. getDetails exposes this live list, which compute
     * and toMap both walk.
     */
    private final List<ExpensesDetail> details;
    
    public Expenses() {
        details = new ArrayList<ExpensesDetail>();
    }
    
    public void setId(Long id) {
        this.id = id;
    }
    
    public Long getId() {
        return this.id;
    }
    
    public void setJnyid(Long jnyid) {
        this.jnyid = jnyid;
    }
    
    public Long getJnyid() {
        return this.jnyid;
    }
    
    public void setItem(Long item) {
        this.item = item;
    }
    
    public Long getItem() {
        return this.item;
    }
    
    public void setOccurmoney(Double occurmoney) {
        this.occurmoney = occurmoney;
    }
    
    public Double getOccurmoney() {
        return this.occurmoney;
    }
    
    public void setOccurtime(Date occurtime) {
        this.occurtime = occurtime;
    }
    
    public Date getOccurtime() {
        return this.occurtime;
    }
    
    public void setFinance(String finance) {
        this.finance = finance;
    }
    
    public String getFinance() {
        return this.finance;
    }
    
    public void setRemark(String remark) {
        this.remark = remark;
    }
    
    public String getRemark() {
        return this.remark;
    }
    
    public void setVoice(String voice) {
        this.voice = voice;
    }
    
    public String getVoice() {
        return this.voice;
    }
    
    public void setCreator(String creator) {
        this.creator = creator;
    }
    
    public String getCreator() {
        return this.creator;
    }
    
    public void setModifier(String modifier) {
        this.modifier = modifier;
    }
    
    public String getModifier() {
        return this.modifier;
    }
    
    public void setCreatedtimes(Date createdtimes) {
        this.createdtimes = createdtimes;
    }
    
    public Date getCreatedtimes() {
        return this.createdtimes;
    }
    
    public void setUpdatetimes(Date updatetimes) {
        this.updatetimes = updatetimes;
    }
    
    public Date getUpdatetimes() {
        return this.updatetimes;
    }
    
    public void setFlag(Long flag) {
        this.flag = flag;
    }
    
    public Long getFlag() {
        return this.flag;
    }
    
    public List<ExpensesDetail> getDetails() {
        return details;
    }
    
    public String getVendorname() {
        return vendorname;
    }
    
    public void setVendorname(String vendorname) {
        this.vendorname = vendorname;
    }
    
    public Long getVendorplace() {
        return vendorplace;
    }
    
    public void setVendorplace(Long vendorplace) {
        this.vendorplace = vendorplace;
    }
    
    public Position getVendorPosition() {
        return vendorPosition;
    }
    
    public void setVendorPosition(Position vendorPosition) {
        this.vendorPosition = vendorPosition;
    }
    
    /**
     * A null bean is ignored rather than stored, so this method never puts a null entry into
     * details.
     */
    public void addExpensesDetail(ExpensesDetail bean) {
        if (bean != null) {
            details.add(bean);
        }
    }
    
    /**
     * Adds every element of the list, including any null elements it holds; only a null list
     * itself is ignored.
     */
    public void addExpensesDetailList(List<ExpensesDetail> beans) {
        if (beans != null) {
            details.addAll(beans);
        }
    }
    
    /**
     * Removes by position. An index outside 0 to size-1 throws IndexOutOfBoundsException from the
     * list.
     */
    public void removeExpensesDetail(int index) {
        details.remove(index);
    }
    
    /**
     * 对各参与人分摊金额进行平均计算
     **/
    public void compute() {
        // First pass: sum the amounts of active updated details and count the active details that were
        // not updated. Example: total 100, one updated detail holding 40 and three active
        // untouched ones give a sum of 40 and a count of 3.
        double updatedMoneys = 0;
        int updatedCount = 0;
        for (ExpensesDetail temp : details) {
            if (temp.isUpdated() && temp.isActivation()) {
                updatedMoneys += temp.getMoney();
            } else if (temp.isActivation()) {
                ++updatedCount;
            }
        }
        double average = 0;
        // With no untouched active rows there is nothing to share, so average stays 0 and the
        // second loop changes only inactive rows.
        if (updatedCount != 0) {
            // The remainder is divided per row and rounded to two places by NumberUtils.retain.
            // With occurmoney 100, 40 already fixed and 3 open rows, the result is (100-40)/3 =
            // 20.0. With 100 over 3 rows and nothing fixed, 33.33... is rounded, so the shares may
            // not add up exactly to the total.
            average =
                NumberUtils.retain((NumberUtils.valueOf(getOccurmoney()) - updatedMoneys)
                    / updatedCount, 2);
        }
        // This pass writes the results. Untouched active rows get the average, inactive rows are
        // zeroed whether or not they were updated, and updated active rows keep their amounts.
        for (ExpensesDetail temp : details) {
            if (!temp.isUpdated() && temp.isActivation()) {
                temp.setMoney(average);
            } else if (!temp.isActivation()) {
                temp.setMoney(0.0);
            }
        }
    }
    
    /**
     * Builds an ordered map of the non-null fields, with dates as yyyy-MM-dd HH:mm:ss strings.
     * Inactive details are left out entirely.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        if (id != null) {
            map.put("id", id);
        }
        if (jnyid != null) {
            map.put("jnyid", jnyid);
        }
        if (item != null) {
            map.put("item", item);
        }
        if (occurmoney != null) {
            map.put("occurmoney", occurmoney);
        }
        if (occurtime != null) {
            map.put("occurtime", DateUtils.toDateString(occurtime, "yyyy-MM-dd HH:mm:ss"));
        }
        if (finance != null) {
            map.put("finance", finance);
        }
        if (remark != null) {
            map.put("remark", remark);
        }
        if (voice != null) {
            map.put("voice", voice);
        }
        if (creator != null) {
            map.put("creator", creator);
        }
        if (modifier != null) {
            map.put("modifier", modifier);
        }
        if (createdtimes != null) {
            map.put("createdtimes",
                DateUtils.toDateString(createdtimes, "yyyy-MM-dd HH:mm:ss"));
        }
        if (updatetimes != null) {
            map.put(
                "updatetimes",
                DateUtils.toDateString(updatetimes, "yyyy-MM-dd HH:mm:ss"));
        }
        if (flag != null) {
            map.put("flag", flag);
        }
        if (vendorname != null) {
            map.put("vendorname", vendorname);
        }
        if (vendorplace != null) {
            map.put("vendorplace", vendorplace);
        }
        if (vendorPosition != null) {
            map.putAll(CollectionUtils.toObjMap(vendorPosition.toMap(),
                "vendorPosition"));
        }
        // count advances only for active details, so the indices stay contiguous. For details
        // [active, inactive, active] the entries use indices 0 and 1, not 0 and 2.
        int count = 0;
        for (ExpensesDetail temp : details) {
            if (temp.isActivation()) {
                Map<String, Object> detailMap = temp.toMap();
                // Each detail's map is passed with its index and the expensesDetails prefix; the
                // key format comes from CollectionUtils.toListMap.
                map.putAll(CollectionUtils.toListMap(detailMap, count++,
                    "expensesDetails"));
            }
        }
        return map;
    }
    
    @Override
    public String toString() {
        // Includes the details list, so each ExpensesDetail's toString is called.
        return "Expenses [id=" + id + ", jnyid=" + jnyid + ", item=" + item
            + ", occurmoney=" + occurmoney + ", occurtime=" + occurtime
            + ", finance=" + finance + ", remark=" + remark + ", voice="
            + voice + ", creator=" + creator + ", modifier=" + modifier
            + ", createdtimes=" + createdtimes + ", updatetimes=" + updatetimes
            + ", flag=" + flag + ", vendorname=" + vendorname
            + ", vendorplace=" + vendorplace + ", details=" + details + "]";
    }
    
}
