/*
 * A TrafficViewModel subclass that adds no members of its own.
 */
package com.bravidor.speedtestmaster.toolbox.traffic_monitor.app

import com.bravidor.speedtestmaster.toolbox.traffic_monitor.TrafficViewModel

class AppTrafficBase : TrafficViewModel()
