package ai.grazie.api.gateway.client.api.llm
