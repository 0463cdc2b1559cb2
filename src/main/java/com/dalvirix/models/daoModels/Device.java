/*
 * Holds one controlled device as a plain entity, with bare getters and setters. It carries display
 * and running flags, connection settings, a name and a photo as raw bytes. Sorting devices uses
 * compareTo, which orders them by database id.
 */
package com.dalvirix.models.daoModels;

/**
 * Natural order is by id only, so two devices with the same id compare as 0 whatever their other
 * fields hold.
 */
public class Device implements Comparable<Device>{
    /**
     * Boxed, so it stays null until assigned. compareTo needs it set on both sides, since a null
     * id on either side throws NullPointerException.
     */
    private Long id;
    private boolean actived;            // 是否激活，激活的在mainfragment显示
    private boolean selected;           // 当前界面是否选中
    private boolean running;            // 设备是否启用运行
    private int     connectType;        // 通讯协议0（UDP_IN）、1(UDP_OUT)、2(TCP_CLIENT)、3(TCP_SERVER)
    private int     colorType;          // 颜色指令类型0（12位灯珠、1路）、1(36位灯珠、2路)、2（48位灯珠、3路）
    private int     frequency;          // 指令发送频率
    private String  name;               // 设备名称
    private String  ip;                 // IP
    private int     port;               // 端口号
    private String  Mac;                // 硬件MAC地址
    private String  ModuleID;           // 模号（控制卡型号）
    private byte[]  photoBytes;         // 头像

    /**
     * Leaves every flag false, each int 0 and each reference null.
     */
    public Device() {
    }

    public Device(Long id) {
        this.id = id;
    }

    /**
     * Copies each argument in as given, with no range check on connectType, colorType, frequency
     * or port. The photo array is stored, not copied.
     */
    public Device(Long id, boolean actived, boolean selected, boolean running, int connectType,
            int colorType, int frequency, String name, String ip, int port, String Mac, String ModuleID,
            byte[] photoBytes) {
        this.id = id;
        this.actived = actived;
        this.selected = selected;
        this.running = running;
        this.connectType = connectType;
        this.colorType = colorType;
        this.frequency = frequency;
        this.name = name;
        this.ip = ip;
        this.port = port;
        this.Mac = Mac;
        this.ModuleID = ModuleID;
        this.photoBytes = photoBytes;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getActived() {
        return actived;
    }

    public void setActived(boolean actived) {
        this.actived = actived;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public int getConnectType() {
        return connectType;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public int getColorType() {
        return colorType;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getMac() {
        return Mac;
    }

    public void setMac(String Mac) {
        this.Mac = Mac;
    }

    public String getModuleID() {
        return ModuleID;
    }

    public void setModuleID(String ModuleID) {
        this.ModuleID = ModuleID;
    }

    /**
     * Returns the stored array itself, so a caller that changes it changes this device's photo.
     */
    public byte[] getPhotoBytes() {
        return photoBytes;
    }

    /**
     * Stores the caller's array, so later changes to it show through getPhotoBytes.
     */
    public void setPhotoBytes(byte[] photoBytes) {
        this.photoBytes = photoBytes;
    }

    @Override
    public int compareTo(Device another) {
        // Ids are compared as numbers, so id 9 sorts before 10. Every scanned device has its id
        // from the database. A null other device throws NullPointerException.
        return this.getId().compareTo(another.getId());
    }

}
