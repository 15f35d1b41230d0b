/*
 * Carries one move header value object and its detail lines. The two-argument constructor marks
 * success and stores both as passed; the int constructor records only a result code and leaves
 * both null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.MoveDtlVo;
import ue.core.biz.vo.MoveVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadMoveDetailAsyncTaskResult extends AsyncTaskResult {
    private MoveVo move;
    private List<MoveDtlVo> moveDtls;

    public LoadMoveDetailAsyncTaskResult(MoveVo move, List<MoveDtlVo> moveDtls) {
        super(AsyncTaskResult.SUCCESS);
        this.move = move;
        this.moveDtls = moveDtls;
    }

    public LoadMoveDetailAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public MoveVo getMove() {
        return move;
    }

    public List<MoveDtlVo> getMoveDtls() {
        return moveDtls;
    }
}
