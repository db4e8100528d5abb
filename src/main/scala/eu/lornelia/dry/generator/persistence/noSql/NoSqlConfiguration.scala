/*
 * Generates the source of a Scala trait that opens a Cassandra session for the generated project,
 * and the Scala file that holds it. NoSqlConfiguration registers three connection properties with
 * the project, makes the logging trait its parent and renders a body that builds a driver cluster,
 * connects, creates and switches to the keyspace, then creates and initialises one DAO per model
 * of the layer. NoSqlConfigurationFile puts that trait in a file with the driver imports and the
 * logging import the body relies on.
 */
package eu.lornelia.dry.generator.persistence.noSql

import eu.lornelia.dry.generator.persistence.PersistenceConfiguration
import eu.lornelia.dry.generator.util.Logging
import eu.lornelia.dry.generator.{ScalaFile, SimpleTrait}
import eu.lornelia.dry.util.StringUtil

/**
 * The trait name is fixed and its package is wrapped in Some, which NoSqlConfigurationFile later
 * unwraps with get.
 */
case class NoSqlConfiguration(noSqlLayer: NoSqlLayer,
                              logging: Logging) extends SimpleTrait("CassandraPersistenceConfiguration", Some(noSqlLayer.packagee)) with PersistenceConfiguration {

  val project = noSqlLayer.project

  /**
   * Each name is both a project property key and an abstract def in the generated body, so the
   * property and the trait member share one identifier.
   */
  val (casUrl, casKeyspace, casPort) = ("casUrl", "casKeyspace", "casPort")
  // These registrations run as side effects each time an instance is constructed.
  project.projectProperty(casUrl, "cas.url", "localhost", "localhost")
  // The port stays a string here; the generated code calls toInt on it during trait
  // initialisation, so a non-numeric value fails at startup.
  project.projectProperty(casPort, "cas.port", "9042", "9042")
  // The keyspace defaults to the project's own name.
  project.projectProperty(casKeyspace, "cas.keyspace", project.name, project.name)

  // The generated body calls logger without declaring it, so it expects this parent to provide it.
  parent(logging)

  /**
   * The generated code runs in trait initialisation order: cluster, connect, createKeyspace, then
   * the DAO vals, so each DAO's init receives a session already bound to the keyspace. If
   * connecting or creating the keyspace throws, the cluster is closed and the exception rethrown.
   */
  override def value: Option[String] =
    // For each model a val and an init call are emitted, e.g. a DAO named UserDao gives userDao:
    // UserDao = new UserDao followed by userDao.init(cassandraDbSession). Entries are joined with
    // a newline plus two spaces to keep indentation; with no models the block stays empty.
    Some(
      s"""{
       |
       |  def $casUrl:String
       |  def $casPort:String
       |  def $casKeyspace:String
       |
       |  // Constants
       |  private val casMinSimultaneousRequests = 50
       |  private val casMaxSimultaneousRequests = 128
       |  private val casCoreConnectionsPerHostLocal = 2
       |  private val casCoreConnectionsPerHostRemote = 1
       |  private val casMaxConnectionsPerHostLocal = 8
       |  private val casMaxConnectionsPerHostRemote = 2
       |
       |  // Setup pools
       |  private val casPools = new PoolingOptions()
       |  casPools.setMinSimultaneousRequestsPerConnectionThreshold(HostDistance.LOCAL, casMinSimultaneousRequests)
       |  casPools.setMaxSimultaneousRequestsPerConnectionThreshold(HostDistance.LOCAL, casMaxSimultaneousRequests)
       |  casPools.setCoreConnectionsPerHost(HostDistance.LOCAL, casCoreConnectionsPerHostLocal)
       |  casPools.setCoreConnectionsPerHost(HostDistance.REMOTE, casCoreConnectionsPerHostRemote)
       |  casPools.setMaxConnectionsPerHost(HostDistance.LOCAL, casMaxConnectionsPerHostLocal)
       |  casPools.setMaxConnectionsPerHost(HostDistance.REMOTE, casMaxConnectionsPerHostRemote)
       |
       |  private val oneMinute = 60 * 1000
       |  private val socketOptions = new SocketOptions()
       |    .setConnectTimeoutMillis(oneMinute)
       |    .setReadTimeoutMillis(oneMinute)
       |    .setReuseAddress(true)
       |    .setKeepAlive(true)
       |    .setTcpNoDelay(true)
       |
       |  // Create session
       |  private val casCluster = new Cluster.Builder()
       |    .addContactPoints(casUrl)
       |    .withPort(casPort.toInt)
       |    .withPoolingOptions(casPools)
       |    .withRetryPolicy(DowngradingConsistencyRetryPolicy.INSTANCE)
       |    .withReconnectionPolicy(new ConstantReconnectionPolicy(100L))
       |    .withSocketOptions(socketOptions)
       |    //.withSSL() For security
       |    .build()
       |  val cassandraDbSession = try casCluster.connect() catch { case e: Throwable => casCluster.close(); throw e }
       |  val casMeta = casCluster.getMetadata()
       |  logger.info("Connected to cassandra server %s".format(casMeta.getClusterName()))
       |
       |  // dropKeyspace()
       |  try createKeyspace() catch { case e: Throwable => casCluster.close(); throw e }
       |
       |  def createKeyspace() {
       |    // Initialize keyspace and switch context
       |    cassandraDbSession.execute("CREATE KEYSPACE IF NOT EXISTS %s WITH replication = { 'class' : 'SimpleStrategy', 'replication_factor' : 1 };".format(casKeyspace))
       |    logger.debug("Created keyspace " + casKeyspace)
       |
       |    // Execute alter commands for upgrade
       |    //cassandraDbSession.execute("ALTER KEYSPACE m2mdb WITH replication = {'class': 'SimpleStrategy', 'replication_factor' : 1};")
       |
       |    cassandraDbSession.execute("USE %s;".format(casKeyspace))
       |    logger.debug("Set to use keyspace " + casKeyspace)
       |  }
       |
       |  def dropKeyspace() {
       |    logger.warn("Dropping keyspace " + casKeyspace)
       |    cassandraDbSession.execute("DROP KEYSPACE IF EXISTS %s;".format(casKeyspace))
       |  }
       |
       |  def shutdown() {
       |  logger.debug("Shutting down cassandra db cluster")
       |    casCluster.close()
       |  }
       |
       |  //DAO
       |  ${
        noSqlLayer.models.map(model =>
          s"""val ${StringUtil.decapitalize(model.dao.name)}: ${model.dao.name} = new ${model.dao.name}
              |  ${StringUtil.decapitalize(model.dao.name)}.init(cassandraDbSession)""".stripMargin).mkString("\n  ")
      }
       |
       |}""".stripMargin)

}

/**
 * Wraps the generated trait in its own source file, taking the trait's name and package.
 */
case class NoSqlConfigurationFile(cassandraPersistenceConfiguration: NoSqlConfiguration) extends ScalaFile {

  val project = cassandraPersistenceConfiguration.project

  // Provides Cluster, PoolingOptions, HostDistance and SocketOptions used by the body.
  importt("com.datastax.driver.core._")
  // Provides DowngradingConsistencyRetryPolicy and ConstantReconnectionPolicy used by the cluster
  // builder.
  importt("com.datastax.driver.core.policies._")

  // Needed because the trait extends the logging trait.
  importt(cassandraPersistenceConfiguration.logging)

  declaration(cassandraPersistenceConfiguration)

  override def name = cassandraPersistenceConfiguration.name

  /**
   * NoSqlConfiguration passes Some(noSqlLayer.packagee) to SimpleTrait, so get expects that value
   * to be present.
   */
  override def packagee: String = cassandraPersistenceConfiguration.packagee.get
}
