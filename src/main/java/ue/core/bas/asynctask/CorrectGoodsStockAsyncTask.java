/*
 * Corrects one goods stock record through GoodsStockDao and reports the outcome as an
 * AsyncTaskResult. The constructor captures every input, doInBackground hands off to
 * correctGoodsStock, and that method makes the single DAO call and maps each caught exception to a
 * status rather than letting it escape.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.math.BigDecimal;

import org.apache.http.HttpException;

import ue.core.bas.dao.GoodsStockDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 修正库存
 */
public final class CorrectGoodsStockAsyncTask extends BaseAsyncTask
{

    private String goodsId;

    private String warehouse;

    private String goodsSpec;

    /**
     * Passed to the DAO together with the corrected quantity and cost; the task itself does no
     * arithmetic on these values.
     */
    private BigDecimal initialQuantity;

    private BigDecimal correctedQuantity;

    private BigDecimal correctedCost;

    @Override
    protected Object doInBackground(Object[] params)
    {
        // The params are cast and passed on, but correctGoodsStock never reads them; all input
        // comes from the fields set in the constructor.
        return this.correctGoodsStock((Void[])params);
    }

    /**
     * 修正库存构造函数
     */
    public CorrectGoodsStockAsyncTask(Context context, String goodsId, String warehouse, String goodsSpec,
            BigDecimal initialQuantity, BigDecimal correctedQuantity, BigDecimal correctedCost)
    {
        super(context);
        this.goodsId = goodsId;
        this.warehouse = warehouse;
        this.goodsSpec = goodsSpec;
        this.initialQuantity = initialQuantity;
        this.correctedQuantity = correctedQuantity;
        this.correctedCost = correctedCost;
    }

    /**
     * 修正库存
     */
    protected AsyncTaskResult correctGoodsStock(Void... params)
    {
        GoodsStockDao dao = this.getDao(GoodsStockDao.class);
        AsyncTaskResult asyncTaskResult;
        try
        {
            // Success is only set if this call returns normally; any exception skips the next line
            // and lands in one of the clauses below.
            dao.correctStock(goodsId, warehouse, goodsSpec, initialQuantity, correctedQuantity, correctedCost);
            asyncTaskResult = AsyncTaskResult.success();
        }
        catch(DbException e)
        {
            LogUtils.e("Encountered a db error when confirm move.", e);
            asyncTaskResult = AsyncTaskResult.errorDb();
        }
        catch(HttpException e)
        {
            LogUtils.e("Encountered a network error when confirm move.", e);
            // The status is taken from getErrorStatus in the base task rather than from a fixed
            // constant.
            asyncTaskResult = new AsyncTaskResult(getErrorStatus(e));
        }
        catch(UpdateDirtyDataException e)
        {
            LogUtils.e("Encountered a update dirty error when confirm move.", e);
            // Unlike the database and network cases, the exception message is copied into the
            // result so it reaches whoever reads the result.
            asyncTaskResult = AsyncTaskResult.errorUpdateDirtyData();
            asyncTaskResult.setMessage(e.getMessage());
        }
        catch(Exception e)
        {
            LogUtils.e("Encountered an unknown error when confirm move.", e);
            asyncTaskResult = AsyncTaskResult.error();
        }
        return asyncTaskResult;
    }

}
