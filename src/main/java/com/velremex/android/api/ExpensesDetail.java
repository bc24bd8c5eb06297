/*
 * Holds one person's share of an Expenses record: the table-mapped amount, consumer and parent
 * expid, plus two unmapped flags, activation and updated. Expenses.compute reads these flags to
 * decide whether a share is kept, recalculated or zeroed. toMap turns the non-null fields,
 * including the unmapped consumerName, into an ordered map that the parent merges into its
 * expensesDetails entries.
 */
package com.velremex.android.api;

import com.velremex.android.lib.db.core.Column;
import com.velremex.android.lib.db.core.PrimaryKey;
import com.velremex.android.lib.db.core.Table;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

@Table
public class ExpensesDetail implements Serializable {
    
    private static final long serialVersionUID = -4293656837315744726L;
    
    @PrimaryKey(type = "integer")
    private Long id;
    @Column(type = "numeric")
    private Double money; // 分摊的金额
    @Column(type = "varchar")
    private String consumer; // 消耗人
    @Column(type = "integer")
    private Long expid; // 消耗全部id
    @Column(type = "integer")
    private Long flag; // 数据状态
    
    private String consumerName;
    /**
     * Not a column. It is false by default, so a new detail is zeroed by compute and skipped by
     * the parent's toMap until it is set to true.
     */
    private boolean activation; // 启用、禁用开关
    /**
     * Not a column. When true on an active detail, compute treats money as fixed and subtracts it
     * from the total before averaging the rest.
     */
    private boolean updated; // 是否更新过动态分摊金额
    
    /**
     * money starts at 0.0, so compute's sum over getMoney never unboxes a null for a fresh detail.
     * consumer and consumerName start empty and flag starts at 0, while id and expid stay null.
     */
    public ExpensesDetail() {
        setId(null);
        setMoney(0.0);
        setConsumer("");
        setConsumerName("");
        setExpid(null);
        setFlag(0L);
    }
    
    public void setId(Long id) {
        this.id = id;
    }
    
    public Long getId() {
        return this.id;
    }
    
    public void setMoney(Double money) {
        this.money = money;
    }
    
    public Double getMoney() {
        return this.money;
    }
    
    public void setConsumer(String consumer) {
        this.consumer = consumer;
    }
    
    public String getConsumer() {
        return this.consumer;
    }
    
    public void setExpid(Long expid) {
        this.expid = expid;
    }
    
    public Long getExpid() {
        return this.expid;
    }
    
    public void setFlag(Long flag) {
        this.flag = flag;
    }
    
    public Long getFlag() {
        return this.flag;
    }
    
    public String getConsumerName() {
        return consumerName;
    }
    
    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }
    
    public boolean isActivation() {
        return activation;
    }
    
    public void setActivation(boolean activation) {
        this.activation = activation;
    }
    
    public boolean isUpdated() {
        return updated;
    }
    
    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
    
    /**
     * A fresh detail emits money, consumer, consumerName and flag; id and expid appear only once
     * they are set.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        if (id != null) {
            map.put("id", id);
        }
        if (money != null) {
            map.put("money", money);
        }
        if (consumer != null) {
            map.put("consumer", consumer);
        }
        if (consumerName != null) {
            map.put("consumerName", consumerName);
        }
        if (expid != null) {
            map.put("expid", expid);
        }
        if (flag != null) {
            map.put("flag", flag);
        }
        return map;
    }
    
    @Override
    public String toString() {
        return "ExpensesDetail [id=" + id + ", money=" + money + ", consumer="
            + consumer + ", expid=" + expid + ", flag=" + flag
            + ", activation=" + activation + ", updated=" + updated
            + ", consumerName=" + consumerName + "]";
    }
    
}
