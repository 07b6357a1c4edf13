/*
 * Serializable bean for queryable-state settings. It holds an on/off flag plus thread counts and
 * port strings for the client, proxy and server sides. Each field has a plain getter and setter.
 * The enable flag starts false, and every other field starts null.
 */
package com.evroro.est.common.entity;

import java.io.Serializable;

public class QueryableState implements Serializable {

    /**
     * Starts false, so getEnable returns false until setEnable(true). The thread and port fields
     * are neither cleared nor checked while the flag is false.
     */
    private Boolean enable = false ;
    private Integer clientNetworkThreads;
    /**
     * Ports are kept as text and never parsed here, so their format is left to whoever reads them.
     */
    private String proxyPorts;
    /**
     * Separate from serverNetworkThreads and clientNetworkThreads. Each of the three thread counts
     * is stored and returned on its own.
     */
    private Integer networkThreads;
    private Integer queryThreads;
    private String serverPorts;
    /**
     *
     * 服务端连接线程数
     */
    private Integer serverNetworkThreads;
    /**
     *
     * 服务端查询的连接线程数
     */
    private Integer serverQueryThreads;

    public String getProxyPorts() {
        return proxyPorts;
    }

    public Integer getNetworkThreads() {
        return networkThreads;
    }

    public Integer getQueryThreads() {
        return queryThreads;
    }

    public String getServerPorts() {
        return serverPorts;
    }

    public Integer getServerNetworkThreads() {
        return serverNetworkThreads;
    }

    public Integer getServerQueryThreads() {
        return serverQueryThreads;
    }

    public Boolean getEnable() {
        return enable;
    }

    public Integer getClientNetworkThreads() {
        return clientNetworkThreads;
    }


    public void setProxyPorts(String proxyPorts) {
        this.proxyPorts = proxyPorts;
    }

    public void setNetworkThreads(Integer networkThreads) {
        this.networkThreads = networkThreads;
    }

    public void setQueryThreads(Integer queryThreads) {
        this.queryThreads = queryThreads;
    }

    public void setServerPorts(String serverPorts) {
        this.serverPorts = serverPorts;
    }

    public void setServerNetworkThreads(Integer serverNetworkThreads) {
        this.serverNetworkThreads = serverNetworkThreads;
    }

    public void setServerQueryThreads(Integer serverQueryThreads) {
        this.serverQueryThreads = serverQueryThreads;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public void setClientNetworkThreads(Integer clientNetworkThreads) {
        this.clientNetworkThreads = clientNetworkThreads;
    }
}
