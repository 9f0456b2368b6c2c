/*
 * Carries a login account tied to a data source through datasourceId, with a display name next to
 * the login name. Fields are set either all at once by the four-argument constructor or one by one
 * after the empty constructor, and no value is checked.
 */
package ths.jdp.component.datasource.model;

public class DatasourceUser {
    private String datasourceUserId; //数据源连接用户Id
    private String datasourceId;     //数据源Id
    private String loginName;        //登陆名
    private String userName;         //用户名称

    /**
     * Leaves every field null until setters fill it.
     */
    public DatasourceUser() {
    }

    /**
     * Arguments follow field order: user id, data source id, login name, user name. All are
     * Strings, so swapped arguments still compile.
     */
    public DatasourceUser(String datasourceUserId, String datasourceId, String loginName, String userName) {
        this.datasourceUserId = datasourceUserId;
        this.datasourceId = datasourceId;
        this.loginName = loginName;
        this.userName = userName;
    }

    public String getDatasourceUserId() {
        return datasourceUserId;
    }

    public void setDatasourceUserId(String datasourceUserId) {
        this.datasourceUserId = datasourceUserId;
    }

    public String getDatasourceId() {
        return datasourceId;
    }

    public void setDatasourceId(String datasourceId) {
        this.datasourceId = datasourceId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
