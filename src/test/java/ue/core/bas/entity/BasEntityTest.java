package ue.core.bas.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.util.JSONUtils;

public class BasEntityTest {

    /**
     * The message screens test the notice type with ==, so the type read from the server must be
     * the enum whose name is the interned literal they compare with.
     */
    @Test
    public void noticeTypeFromServerIsTheNameTheScreensCompare() {
        Notice notice = JSONUtils.parseObject(
                "{\"id\":\"n1\",\"title\":\"t\",\"type\":\"upgradeNotice\",\"noticeDate\":1700000000000}", Notice.class);

        assertSame("upgradeNotice", notice.getType().toString());
        assertEquals(1700000000000L, notice.getNoticeDate().getTime());
    }

    /**
     * Login receives the enterprise as an object inside the user; the user keeps it as JSON text,
     * which the login then reads into an Enterprise.
     */
    @Test
    public void loginUserKeepsTheEnterpriseObjectAsJsonText() {
        EnterpriseUserVo user = JSONUtils.parseObject("{\"id\":\"u1\",\"name\":\"张三\",\"role\":\"salesman\","
                + "\"status\":\"incumbency\",\"enterprise\":{\"id\":\"e1\",\"name\":\"一号店\"}}", EnterpriseUserVo.class);

        Enterprise enterprise = JSONUtils.parseObject(user.getEnterprise(), Enterprise.class);
        assertEquals("e1", enterprise.getId());
        assertEquals("一号店", enterprise.getName());
        assertEquals(EnterpriseUser.Role.salesman, user.getRole());
        assertEquals(EnterpriseUser.Status.incumbency, user.getStatus());
    }
}
