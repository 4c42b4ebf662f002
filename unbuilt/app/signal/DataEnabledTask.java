/*
 * Runnable that passes the registered producers, its producer keys and a DataEnabledTaskCallback
 * wrapping itself to ProducerUpdater.update; the constructor always fixes requestSource to
 * "signalDataEnabled".
 */
package app.signal;

final class DataEnabledTask implements Runnable {
    final String[] producerKeys;
    final String configDataKey;
    final String requestSource;

    @Override
    public final void run() {
        ProducerUpdater.update(
                ProducerRegistry.getProducers(),
                this.producerKeys,
                new DataEnabledTaskCallback(this)
        );
    }

    DataEnabledTask(String configDataKey, String[] producerKeys) {
        this.producerKeys = producerKeys;
        this.requestSource = "signalDataEnabled";
        this.configDataKey = configDataKey;
    }
}
