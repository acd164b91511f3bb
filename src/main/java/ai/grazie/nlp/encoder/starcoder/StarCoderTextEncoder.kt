/*
 * Builds a GPT2TextEncoder from resources read under an "encoder" prefix: vocab.json is parsed as
 * a string-to-id map and merges.txt as merge pairs.
 */
package ai.grazie.nlp.encoder.starcoder

import ai.grazie.nlp.encoder.GPT2TextEncoder
import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.DataLoader
import ai.grazie.utils.mpp.FromResourceProvider
import ai.grazie.utils.mpp.PrefixedDataLoader
import ai.grazie.utils.mpp.RootDataLoader
import kotlinx.serialization.serializer

@Deprecated("This class is deprecated and should not be used anymore.")
public class StarCoderTextEncoder(
    vocabulary: Map<String, Int>,
    merges: List<Pair<String, String>>
) : GPT2TextEncoder(vocabulary, merges) {
    public companion object : FromResourceProvider<StarCoderTextEncoder> {
        override suspend fun load(loader: RootDataLoader): StarCoderTextEncoder {
            // Both file names below resolve relative to the "encoder" path of the given loader.
            val encoderLoader = PrefixedDataLoader(DataLoader.Path("encoder"), loader)

            return StarCoderTextEncoder(
                JSON.Default.parse(serializer(), encoderLoader.text("vocab.json")),
                encoderLoader.text("merges.txt").lines().drop(1).dropLast(1).map {
                    it.split(" ").let { bpe -> bpe[0] to bpe[1] }
                }
            )
        }
    }
}
