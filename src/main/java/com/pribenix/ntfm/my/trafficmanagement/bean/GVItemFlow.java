/*
 * Describes one purchasable flow package as fetched by GVItemFlowModel, which hands a list of
 * these to its callback. ChooseFlowPackageActivity keeps that list, looks an entry up by the
 * tapped grid position, and copies its type, id, fee, name and description into a
 * SeletedInfoEntity for the payment screen. The nested CardPackFlowBean carries a second, all-text
 * description of a package and is attached through cardPackFlow. Fields are plain holders with no
 * checks: unset numbers stay at zero and unset objects stay null.
 */
package com.pribenix.ntfm.my.trafficmanagement.bean;

import java.io.Serializable;

public class GVItemFlow {

    /**
     * Kept as a long here, while SeletedInfoEntity and CardPackFlowBean store a package id as
     * text; the activity converts it by string concatenation, so 12 becomes "12".
     */
    private long packId;
    private String packName;
    private String packDesc;
    /**
     * Stored as a double; when the activity copies it into SeletedInfoEntity by concatenation, a
     * fee of 10 becomes the text "10.0".
     */
    private double packFee;
    private int packEffect;
    private int packValid;
    private int vedioSupport;
    private int state;
    /**
     * Null until setCardPackFlow is called; nothing in the outer class fills it.
     */
    private CardPackFlowBean cardPackFlow;
    /**
     * Copied unchanged into SeletedInfoEntity.packType, which is also an int, whereas
     * CardPackFlowBean keeps its own packType as text.
     */
    private int packType;
    private String packTypeDesc;

    public long getPackId() {
        return packId;
    }

    public void setPackId(long packId) {
        this.packId = packId;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getPackDesc() {
        return packDesc;
    }

    public void setPackDesc(String packDesc) {
        this.packDesc = packDesc;
    }

    public double getPackFee() {
        return packFee;
    }

    public void setPackFee(double packFee) {
        this.packFee = packFee;
    }

    public int getPackEffect() {
        return packEffect;
    }

    public void setPackEffect(int packEffect) {
        this.packEffect = packEffect;
    }

    public int getPackValid() {
        return packValid;
    }

    public void setPackValid(int packValid) {
        this.packValid = packValid;
    }

    public int getVedioSupport() {
        return vedioSupport;
    }

    public void setVedioSupport(int vedioSupport) {
        this.vedioSupport = vedioSupport;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public CardPackFlowBean getCardPackFlow() {
        return cardPackFlow;
    }

    public void setCardPackFlow(CardPackFlowBean cardPackFlow) {
        this.cardPackFlow = cardPackFlow;
    }

    public int getPackType() {
        return packType;
    }

    public void setPackType(int packType) {
        this.packType = packType;
    }

    public String getPackTypeDesc() {
        return packTypeDesc;
    }

    public void setPackTypeDesc(String packTypeDesc) {
        this.packTypeDesc = packTypeDesc;
    }

    /**
     * Implements Serializable, while the enclosing GVItemFlow does not declare it, so a GVItemFlow
     * cannot be put into an Intent as a Serializable extra; the activity sends a SeletedInfoEntity
     * built from its fields instead. Every field here is a String, including ids, flags and
     * amounts, so any number parsing is left to callers.
     */
    public static class CardPackFlowBean implements Serializable {

        private String packId;
        private String createTime;
        private String operatorId;
        private String alarmId;
        private String packDesc;
        private String isVideo; //是否支持视频或者是不支持
        private String expirys;
        private String status;
        private String packType;
        private String packCycle;
        private String packCode;
        private String packCycleFlow;
        private String packName;
        /**
         * Held as text; the outer class has no flow amount field of its own.
         */
        private String packFlow;
        private String isShow;

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getOperatorId() {
            return operatorId;
        }

        public void setOperatorId(String operatorId) {
            this.operatorId = operatorId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getPackType() {
            return packType;
        }

        public void setPackType(String packType) {
            this.packType = packType;
        }

        public String getAlarmId() {
            return alarmId;
        }

        public void setAlarmId(String alarmId) {
            this.alarmId = alarmId;
        }

        public String getPackDesc() {
            return packDesc;
        }

        public void setPackDesc(String packDesc) {
            this.packDesc = packDesc;
        }

        public String getIsVideo() {
            return isVideo;
        }

        public void setIsVideo(String isVideo) {
            this.isVideo = isVideo;
        }

        public String getExpirys() {
            return expirys;
        }

        public void setExpirys(String expirys) {
            this.expirys = expirys;
        }

        public String getPackCycle() {
            return packCycle;
        }

        public void setPackCycle(String packCycle) {
            this.packCycle = packCycle;
        }

        public String getPackId() {
            return packId;
        }

        public void setPackId(String packId) {
            this.packId = packId;
        }

        public String getPackCode() {
            return packCode;
        }

        public void setPackCode(String packCode) {
            this.packCode = packCode;
        }

        public String getPackCycleFlow() {
            return packCycleFlow;
        }

        public void setPackCycleFlow(String packCycleFlow) {
            this.packCycleFlow = packCycleFlow;
        }

        public String getPackName() {
            return packName;
        }

        public void setPackName(String packName) {
            this.packName = packName;
        }

        public String getIsShow() {
            return isShow;
        }

        public void setIsShow(String isShow) {
            this.isShow = isShow;
        }

        public String getPackFlow() {
            return packFlow;
        }

        public void setPackFlow(String packFlow) {
            this.packFlow = packFlow;
        }
    }
}
