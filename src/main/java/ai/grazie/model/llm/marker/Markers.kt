package ai.grazie.model.llm.marker

/** A profile offered for trial: not listed at the stable access level. */
public interface ExperimentalMarker

/** A profile in development: listed only at the dev access level. */
public interface DevMarker
