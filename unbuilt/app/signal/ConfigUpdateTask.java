/*
 * Runnable that passes the registered producers, its producer keys and a ConfigUpdateTaskCallback
 * wrapping itself to ProducerUpdater.update; the callback gets the task, whose configKey and
 * dataMap are package-visible.
 */
package app.signal;

import java.util.Map;

final class ConfigUpdateTask implements Runnable {
    final String[] producerKeys;
    final String configKey;
    final Map dataMap;

    @Override
    public final void run() {
        ProducerUpdater.update(
                ProducerRegistry.getProducers(),
                this.producerKeys,
                new ConfigUpdateTaskCallback(this)
        );
    }

    ConfigUpdateTask(String configKey, Map dataMap, String[] producerKeys) {
        this.producerKeys = producerKeys;
        this.configKey = configKey;
        this.dataMap = dataMap;
    }
}
