package com.ld.sport.http;

import com.ld.sport.http.bean.ThreeDepositBean;

import java.io.Serializable;
import java.util.List;

/** Small beans of the HTTP layer and the menus, kept together. */
public class Beans {

    /** A navigation menu item: icon and name resources, optionally with a red dot. */
    public static class NavigationItemBean {
        public int icon;
        public int name;
        public boolean showRed;

        public NavigationItemBean(int icon, int name) {
            this(icon, name, false);
        }

        public NavigationItemBean(int icon, int name, boolean showRed) {
            this.icon = icon;
            this.name = name;
            this.showRed = showRed;
        }
    }

    /** Deposit limits (GET /deposit/limit): bank limits, bank quick amounts and the channels. */
    public static class OfficeDepositPrant {
        public OfficeDeposit officeDeposit;
        /** Comma-separated quick amounts of the bank deposit, may be empty. */
        public String depositQuickAmount;
        public List<ThreeDepositBean> threeDeposit;
    }

    /** A deposit type (a tab of the deposit screen): "0" = bank transfer, others = channels. */
    public static class DepositTypeBean {
        public String depositType;
        public String name;
    }

    /** Minimum and maximum of a bank deposit. */
    public static class OfficeDeposit {
        public String gatherMin;
        public String gatherMax;
    }

    /** A bank a channel can pay through. */
    public static class VndBankBean {
        public String name;
        public String code;
    }

    /** A created deposit order: where and how much to pay. */
    public static class BankChargeBean implements Serializable {
        public String orderNo;
        public String amount;
        public String bankName;
        public String cardNo;
        public String accountName;
        public String payUrl;
    }

    /** A received red envelope / reward record. */
    public static class TaskRecordBean {
        public String currencyType;
        public String remark;
        public String amount;
        public String createTime;
    }
}
