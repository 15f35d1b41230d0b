/*
 * Prepares a feedback record and posts it to the save URL through insert. Before sending, it sets
 * the current user's id from PrincipalUtils and turns empty content, mobile and remark into null.
 */
package ue.core.sys.dao;

import org.apache.http.HttpException;

import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.util.DateUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.sys.entity.Feedback;

/**
 * 反馈信息的DAO
 *
 */
public final class FeedbackDao extends BaseDao {

    public void save(Feedback feedback) throws DbException, HttpException {
        // Checked first, so the setters below never run on a null argument.
        checkNotNull(feedback, "Feedback is null.");

        DateUtils.now();

        // 格式化
        feedback.setEnterpriseUser(PrincipalUtils.getId(context));
        // Each text field is normalized on the same object, so empty strings reach the server as
        // null.
        feedback.setContent(TypeUtils.toNullIfEmpty(feedback.getContent()));
        feedback.setMobile(TypeUtils.toNullIfEmpty(feedback.getMobile()));
        feedback.setRemark(TypeUtils.toNullIfEmpty(feedback.getRemark()));

        insert(Urls.FEEDBACK_SAVE_URL, "application/vnd.acme.feedback-v1+json", feedback);
    }

}
