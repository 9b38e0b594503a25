<!-- stand-in for the fair back office: service points of the masterplan -->
<gml:FeatureCollection xmlns:gml="http://www.opengis.net/gml">
  <gml:featureMember><servizio><codice>M_INF01</codice><gml:Point><gml:pos>500 80</gml:pos></gml:Point></servizio></gml:featureMember>
  <gml:featureMember><servizio><codice>M_BAR06</codice><gml:Point><gml:pos>275 600</gml:pos></gml:Point></servizio></gml:featureMember>
  <gml:featureMember><servizio><codice>M_WCS06</codice><gml:Point><gml:pos>150 200</gml:pos></gml:Point></servizio></gml:featureMember>
  <gml:featureMember><servizio><codice>M_BAR08</codice><gml:Point><gml:pos>725 600</gml:pos></gml:Point></servizio></gml:featureMember>
  <gml:featureMember><servizio><codice>M_WCS08</codice><gml:Point><gml:pos>850 200</gml:pos></gml:Point></servizio></gml:featureMember>
</gml:FeatureCollection>
