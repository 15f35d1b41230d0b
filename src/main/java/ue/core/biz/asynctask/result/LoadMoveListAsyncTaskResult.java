/*
 * Carries a list of move entities. The list constructor marks success; the int constructor records
 * only a result code and leaves the list null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.Move;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadMoveListAsyncTaskResult extends AsyncTaskResult {
    private List<Move> moves;

    public LoadMoveListAsyncTaskResult(List<Move> moves)
    {
        super(AsyncTaskResult.SUCCESS);
        this.moves = moves;
    }

    public LoadMoveListAsyncTaskResult(int resultCode)
    {
        super(resultCode);
    }

    public List<Move> getMoves() {
        return moves;
    }
}
