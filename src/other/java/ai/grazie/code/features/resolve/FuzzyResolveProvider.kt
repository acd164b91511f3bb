/*
 * Reranks the candidate targets from the wrapped DummyResolveProvider with a CatBoost regression
 * model. resolve builds a UsageInfo for the caret from the document text, the workspace root and
 * the path relative to it. It then takes up to maxEntries candidates and scores each one from
 * features built against that usage. Targets are emitted highest score first, with the score
 * stored on each under SCORE_KEY.
 */
package ai.grazie.code.features.resolve

import ai.grazie.DataHolder
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.ml.fuzzy.resolve.FuzzyResolveFeatureProvider
import ai.grazie.code.ml.fuzzy.resolve.FuzzyResolveModelService
import ai.grazie.code.ml.fuzzy.resolve.utils.UsageInfo
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import com.jetbrains.ml.tools.model.catboost.prediction.CatBoostRegressionResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList

public class FuzzyResolveProvider<Path, Document>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, Document>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val dummyResolveProvider: DummyResolveProvider<Path, Document>,
    private val maxEntries: Int = 100,
) : ResolveProvider<Path, Long> {
  /**
   * Claims every path; whether anything resolves is decided inside resolve.
   */
  public override suspend fun isApplicable(path: Path): Boolean = true

  private val fuzzyResolveFeatureProvider = FuzzyResolveFeatureProvider(10_0000)

  public override suspend fun resolve(path: Path, caretOffset: Long): Flow<SourcePosition<Path>> {
    // If any prerequisite is missing (document text, workspace root, relative path, usage at the
    // caret), resolution ends with an empty flow rather than an error.
    val document = Documents.textByPath(documentProvider, path) ?: return emptyFlow()
    val language = languageProvider.language(path)

    val projectDir = workspaceProvider.findWorkspaceRoot(path) ?: return emptyFlow()
    val filePath = fs.relativize(projectDir, path) ?: return emptyFlow()
    val source = UsageInfo.build(filePath, caretOffset.toInt(), document, language) ?: return emptyFlow()

    val model = FuzzyResolveModelService.model
    val inputProvider = FuzzyResolveFeatureProvider.Input.Builder(documentProvider, languageProvider, fs)
    // Score each candidate with the model; candidates without model input get a zero score.
    return dummyResolveProvider.resolve(path, caretOffset).take(maxEntries).toList().map { target ->
      val chunk = inputProvider.build(target, projectDir, source) ?: return@map target to 0.0

      val rawFeatures = fuzzyResolveFeatureProvider.provideFeatures(chunk, model.inputFeatures)
      val probability = model.predict<CatBoostRegressionResult>(rawFeatures).probability

      // Each candidate is kept paired with its score so the sort can reorder by score;
      // sortedByDescending is stable, so equal scores such as several 0.0 fallbacks keep the dummy
      // provider's order.
      target to probability
    }.sortedByDescending { it.second }.map { (target, score) ->
      target.put(SCORE_KEY, score)

      // The score is written into the target object itself, so callers read it back through
      // SCORE_KEY on the emitted target.
      target
    }.asFlow()
  }

  public companion object {
    public val SCORE_KEY: DataHolder.Key<Double> = DataHolder.Key()
  }
}
