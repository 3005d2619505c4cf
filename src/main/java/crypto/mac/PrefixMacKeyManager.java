/*
 * Wraps a set of Mac keys so that tags are made by the primary key with its identifier in front.
 * Tags are checked by looking up keys from the tag's first five bytes, and the code falls back to
 * keys that add no prefix. wrap builds a PrefixMac over the given set. Its two public methods
 * share only that set and a one-byte zero suffix used by LEGACY keys.
 */
package crypto.mac;

import com.google.crypto.tink.Mac;
import com.google.crypto.tink.PrimitiveSet;
import com.google.crypto.tink.PrimitiveWrapper;
import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.crypto.tink.subtle.Bytes;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Exposes a set of keys as one Mac whose tags start with the primary key's identifier,
 * with a fallback to raw keys that add no prefix.
 */
public class PrefixMacKeyManager implements PrimitiveWrapper<Mac, Mac> {

    /**
     * Logs each prefixed key that matched a tag's identifier but failed to verify it.
     */
    public static final Logger logger = Logger.getLogger(PrefixMacKeyManager.class.getName());

    /**
     * Input and output primitives are both Mac, so the wrapper changes how tags are framed, not
     * the primitive type.
     */
    @Override
    public Class<Mac> getPrimitiveClass() {
        return Mac.class;
    }

    @Override
    public Class<Mac> getInputPrimitiveClass() {
        return Mac.class;
    }



    @Override
    public Mac wrap(PrimitiveSet<Mac> primitives) {
        return new PrefixMac(primitives);
    }

    public static class PrefixMac implements Mac {
        public PrefixMac(PrimitiveSet<Mac> primitives) {
            primitiveSet = primitives;
        }

        /**
         * A tag must be longer than five bytes. For a 21-byte tag, the first 5 bytes pick the
         * candidate keys and the remaining 16 are the MAC checked against them.
         */
        @Override
        public void verifyMac(byte[] tag,byte[] data_) throws GeneralSecurityException {

            if (tag.length <= 5) {
                throw new GeneralSecurityException("tag too short");
            }
            byte[] prefix = Arrays.copyOf(tag, 5);
            byte[] macNoPrefix = Arrays.copyOfRange(tag, 5, tag.length);
            //第一次尝试 带有前缀
            if (verifyMacWithKey(macNoPrefix,data_, primitiveSet.getPrimitive(prefix))) {
                return;
            }
            //没有前缀的情况
            for (PrimitiveSet.Entry<Mac> entry : primitiveSet.getRawPrimitives()) {
                try {
                    // Raw keys get the whole tag, prefix bytes included, since they write none. A
                    // failure here just moves on to the next raw key.
                    entry.getPrimitive().verifyMac(tag, data_);
                    return;
                } catch (GeneralSecurityException e) {
                    // 校验失败时继续尝试下一个密钥
                }
            }
            // Reached only when no prefixed key and no raw key accepts the tag.
            throw new GeneralSecurityException("invalid MAC");
        }

        //要么密钥是没有前缀的
        //要么密钥是带有前缀的
        @Override
        public byte[] computeMac(byte[] data) throws GeneralSecurityException {
            var input = data;
            // A LEGACY primary signs the data with one zero byte appended, matching what
            // verifyMacWithKey appends for LEGACY entries.
            if (primitiveSet.getPrimary().getOutputPrefixType().equals(OutputPrefixType.LEGACY) ) {
                input = Bytes.concat(data,legacySuffix);
            }
            var primaryEntry = primitiveSet.getPrimary();
            var prefix = primaryEntry.getIdentifier();
            var mac = primaryEntry.getPrimitive().computeMac(input);
            // The tag is the primary's identifier followed by the MAC bytes.
            var result = prefix;
            result = Bytes.concat(result, mac);
            return result;
        }

        /**
         * The single zero byte appended to the data for LEGACY keys, both when computing and when
         * verifying.
         */
        public final byte[] legacySuffix = {0};
        public final PrimitiveSet<Mac> primitiveSet;

        /**
         * Tries each entry in turn and returns true at the first one that verifies. Returns false
         * if the list is empty or every entry fails, and each failure is logged rather than
         * thrown.
         */
        private boolean verifyMacWithKey(byte[] mac, byte[] data_, List<PrimitiveSet.Entry<Mac>> entries) {
            for (PrimitiveSet.Entry<Mac> entry : entries) {
                try {
                    if (entry.getOutputPrefixType().equals(OutputPrefixType.LEGACY)) {
                        entry.getPrimitive().verifyMac(mac,Bytes.concat(data_, legacySuffix));
                    } else {
                        entry.getPrimitive().verifyMac(mac, data_);
                    }
                    return true;
                } catch (GeneralSecurityException e) {
                    logger.info("tag prefix matches a key, but cannot verify: " + e);
                }
            }
            return false;
        }
    }
}
