/*
 * Builds one shared Fastjson configuration that registers deserializers for SyncTable and
 * AppPushResult. Each deserializer hands the stock map parser an explicit parameterized type. As a
 * result, SyncTable values are read as SyncRecord lists and AppPushResult values as Long.
 */
package ue.core.sync.vo.parser;

import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.MapDeserializer;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.util.ParameterizedTypeImpl;

import java.lang.reflect.Type;
import java.util.List;

import ue.core.sync.vo.AppPushResult;
import ue.core.sync.vo.SyncRecord;
import ue.core.sync.vo.SyncTable;

/**
 * 解析同步结果的Fastjson配置：{@link SyncTable}的值解析为{@link SyncRecord}列表，
 * {@link AppPushResult}的值解析为Long版本号。
 */
public class ParserConfig extends com.alibaba.fastjson.parser.ParserConfig {

    /**
     * Created once when the class loads, so getInstance returns the same configured object to
     * every caller.
     */
    private static final ParserConfig instance = new ParserConfig();

    public static ParserConfig getInstance() {
        return instance;
    }

    private ParserConfig() {
        super();
        // An anonymous TypeReference captures List<SyncRecord>, a generic type that a class
        // literal cannot express.
        Type syncRecordListType = new TypeReference<List<SyncRecord>>() {
        }.getType();
        putDeserializer(SyncTable.class, new TypedMapDeserializer(
                new ParameterizedTypeImpl(new Type[]{String.class, syncRecordListType}, null, SyncTable.class)));
        putDeserializer(AppPushResult.class, new TypedMapDeserializer(
                new ParameterizedTypeImpl(new Type[]{String.class, Long.class}, null, AppPushResult.class)));
    }

    /**
     * 按给定的参数化类型解析Map子类，使值得到正确的类型。
     */
    private static final class TypedMapDeserializer implements ObjectDeserializer {

        private final Type mapType;

        private TypedMapDeserializer(Type mapType) {
            this.mapType = mapType;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
            // Ignores the requested type and uses the stored parameterized one, so map values get
            // the registered types.
            return (T) MapDeserializer.instance.deserialze(parser, mapType, fieldName);
        }

        @Override
        public int getFastMatchToken() {
            // Declares that this deserializer expects a JSON object, which begins with a left
            // brace.
            return JSONToken.LBRACE;
        }
    }
}
